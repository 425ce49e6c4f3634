// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search.core.SearchResult): the base of every search result, with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
