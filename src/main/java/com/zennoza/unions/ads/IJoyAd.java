/*
 * The interstitial operations each ad network implements: init, show, resume and destroy.
 */
package com.zennoza.unions.ads;

/**
 * 每个广告平台的插屏广告接口
 */
public interface IJoyAd {
	void initAd();

	void showAd();

	void resumeAd();

	void destoryAd();
}
