package com.zennoza.unions.ads;

/**
 * Called once an ad has been shown.
 */
public interface InterstitialAdCallback {
	/**
	 * No arguments, so the callback is not told which network showed the ad.
	 */
	void onSuccess();
}
