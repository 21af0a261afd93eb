/*
 * Holds one ad network's ids as read from the properties; destoryAd sets all six fields back to
 * null.
 */
package com.zennoza.unions.mix;

/**
 * 一个广告平台的配置: the ids read from joyad/default.properties.
 */
public class JoyAdCfgElement {
	public String appId;
	public String zoneId;
	public String appToken;
	public String appSecret;
	public String placement;
	public String appSignatures;

	public void destoryAd() {
		appId = null;
		zoneId = null;
		appToken = null;
		appSecret = null;
		placement = null;
		appSignatures = null;
	}
}
