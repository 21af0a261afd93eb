/*
 * Stand-in for the AdColony SDK: a video ad of one zone; showing it logs that it was shown and
 * tells the listener it started and finished.
 */
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd extends AdColonyAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public boolean isReady() {
		return AdColony.zones.contains(zoneId);
	}

	/**
	 * Plays no video, unlike AdColony; both callbacks fire at once.
	 */
	public void show() {
		if (listener != null) {
			listener.onAdColonyAdStarted(this);
		}
		Log.i("AdColony", "video " + zoneId + " shown");
		if (listener != null) {
			listener.onAdColonyAdAttemptFinished(this);
		}
	}
}
