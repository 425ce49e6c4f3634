/*
 * Serializable record for one image: ids, file and thumbnail paths, selection flag.
 */
package com.brinetro.photo;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String thumbnailPath;
	public String imageId;
	public String imagePath;
	public boolean isSelected = false;

}
