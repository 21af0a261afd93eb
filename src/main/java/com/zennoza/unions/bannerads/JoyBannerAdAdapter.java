package com.zennoza.unions.bannerads;

import android.app.Activity;

import com.zennoza.unions.JoyBannerAdPosition;

/**
 * 横幅广告接口: one network's banner, placed at one of the nine positions.
 */
public abstract class JoyBannerAdAdapter {
	/**
	 * In JoyBannerAdAdmob, show, close and release do nothing until this has run.
	 */
	public abstract void initBannerAd(Activity activity, JoyBannerAdPosition pos, String bannerpoint);

	public abstract void showBannerAd();

	public abstract void closeBannerAd();

	public abstract void releaseBannerAd();
}
