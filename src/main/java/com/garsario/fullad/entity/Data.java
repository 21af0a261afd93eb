package com.garsario.fullad.entity;

/**
 * One small ad: its icon, the app's package name, its store link and a direct download link.
 */
public class Data {
	private String iconUrl;
	private String packageName;
	private String googleUrl;
	private String absUrl;

	/**
	 * Util.toData builds these with optString, so a missing key arrives as an empty string rather
	 * than null.
	 */
	public Data(String iconUrl, String packageName, String googleUrl, String absUrl) {
		this.iconUrl = iconUrl;
		this.packageName = packageName;
		this.googleUrl = googleUrl;
		this.absUrl = absUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getGoogleUrl() {
		return googleUrl;
	}

	public String getAbsUrl() {
		return absUrl;
	}
}
