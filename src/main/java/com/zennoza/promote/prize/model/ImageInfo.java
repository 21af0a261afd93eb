package com.zennoza.promote.prize.model;

/**
 * 推荐图片: the image's path or URL and the store link it opens.
 */
public class ImageInfo {
	private String url;
	private String market;

	/**
	 * Fields stay null until the setters fill them.
	 */
	public ImageInfo() {
	}

	public ImageInfo(String url, String market) {
		this.url = url;
		this.market = market;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}
}
