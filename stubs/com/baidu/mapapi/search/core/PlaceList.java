// Stand-in data of the Baidu place search server: the small place list that the stand-in GeoCoder and
// PoiSearch search (not a class of the real SDK). Order matters for address lookup: places first, then
// districts, then the city itself as the coarsest answer.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PlaceList {

	/** name, address, city, post code, latitude, longitude */
	private static final String[][] PLACES = {
		{ "天河城", "天河区天河路208号", "广州", "510620", "23.1436", "113.3356" },
		{ "正佳广场", "天河区天河路228号", "广州", "510620", "23.1431", "113.3325" },
		{ "体育西路", "天河区体育西路", "广州", "510620", "23.1400", "113.3283" },
		{ "珠江新城", "天河区珠江新城", "广州", "510623", "23.1242", "113.3321" },
		{ "花城广场", "天河区花城大道", "广州", "510623", "23.1254", "113.3309" },
		{ "广州塔", "海珠区阅江西路222号", "广州", "510310", "23.1125", "113.3312" },
		{ "中山大学", "海珠区新港西路135号", "广州", "510275", "23.1020", "113.3052" },
		{ "北京路步行街", "越秀区北京路", "广州", "510030", "23.1318", "113.2756" },
		{ "越秀公园", "越秀区解放北路988号", "广州", "510030", "23.1467", "113.2735" },
		{ "广州火车站", "越秀区环市西路159号", "广州", "510010", "23.1549", "113.2640" },
		{ "上下九步行街", "荔湾区上下九路", "广州", "510140", "23.1228", "113.2541" },
		{ "白云山", "白云区广园中路801号", "广州", "510515", "23.1839", "113.3052" },
		{ "广州南站", "番禺区石壁街道", "广州", "511400", "22.9947", "113.2758" },
		{ "天河区", "天河区", "广州", "510630", "23.1300", "113.3680" },
		{ "越秀区", "越秀区", "广州", "510030", "23.1356", "113.2730" },
		{ "海珠区", "海珠区", "广州", "510220", "23.0890", "113.3240" },
		{ "荔湾区", "荔湾区", "广州", "510140", "23.1318", "113.2505" },
		{ "白云区", "白云区", "广州", "510080", "23.1641", "113.2797" },
		{ "番禺区", "番禺区", "广州", "511400", "22.9433", "113.3905" },
		{ "广州", "广州市", "广州", "510000", "23.1353", "113.2708" },
		{ "世界之窗", "南山区深南大道9037号", "深圳", "518053", "22.5407", "113.9794" },
		{ "深圳", "深圳市", "深圳", "518000", "22.5485", "114.0662" },
		{ "天安门", "东城区长安街", "北京", "100006", "39.9152", "116.4039" },
		{ "北京", "北京市", "北京", "100000", "39.9110", "116.4136" },
		{ "外滩", "黄浦区中山东一路", "上海", "200002", "31.2457", "121.4966" },
		{ "上海", "上海市", "上海", "200000", "31.2363", "121.4803" },
	};

	/** The places of a city in list order; "广州" and "广州市" name the same city, and no city means every place. */
	public static List<PoiInfo> inCity(String city) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (String[] p : PLACES) {
			if (city == null || city.length() == 0 || city.contains(p[2]) || p[2].contains(city)) {
				PoiInfo info = new PoiInfo();
				info.name = p[0];
				info.address = p[1];
				info.city = p[2];
				info.postCode = p[3];
				info.location = new LatLng(Double.parseDouble(p[4]), Double.parseDouble(p[5]));
				list.add(info);
			}
		}
		return list;
	}
}
