/*
 * Stand-in for the Chartboost SDK, with an interstitial always on offer: caching asks the
 * delegate and tells it the ad is cached; showing asks it, logs that the ad was shown and tells it.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final String DEFAULT_LOCATION = "Default";
	private static Chartboost shared;

	private ChartboostDelegate delegate;
	private String appId;
	private boolean cached;

	public static Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.appId = appId;
		this.delegate = delegate;
	}

	public void startSession() {
		Log.i(TAG, "session started for " + appId);
	}

	public void onStart(Activity activity) {
	}

	public void clearCache() {
		cached = false;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) {
			cached = true;
			delegate.didCacheInterstitial(location);
		}
	}

	/**
	 * Unlike the Chartboost SDK, this stub downloads and draws nothing.
	 */
	public void showInterstitial() {
		if (!cached) {
			cacheInterstitial();
		}
		if (cached && delegate.shouldDisplayInterstitial(DEFAULT_LOCATION)) {
			cached = false;
			Log.i(TAG, "interstitial " + appId + " shown");
			delegate.didShowInterstitial(DEFAULT_LOCATION);
		}
	}
}
