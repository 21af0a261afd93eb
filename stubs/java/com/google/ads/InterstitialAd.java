/*
 * Stand-in for the AdMob SDK (com.google.ads): an interstitial with an ad always ready. A load
 * calls the listener back at once; show logs that it was shown.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String adUnitId;
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ready and called back at once; AdMob loads over the network first.
	 */
	public void loadAd(AdRequest request) {
		ready = true;
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		Log.i("AdMob", "interstitial " + adUnitId + " shown");
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
