package com.zennoza.promote.prize.model;

import java.util.ArrayList;

/**
 * update.xml: its version and its images.
 */
public class UpdateInfo {
	private String version;
	/**
	 * Starts empty, never null. getImages returns this same list, so changing it changes this
	 * object.
	 */
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	/**
	 * Adds one image to the list.
	 */
	public void setImages(ImageInfo image) {
		images.add(image);
	}
}
