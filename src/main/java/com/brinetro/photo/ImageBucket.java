/*
 * Holds one photo album's name, its images and a separately stored count.
 */
package com.brinetro.photo;

import java.util.List;

public class ImageBucket {

	/**照片数量*/
	public int count = 0;
    /**相册名称*/
    public String bucketName;
    /**相册中的照片*/
    public List<ImageItem> imageList;

}
