/*
 * Stand-in for the AdColony SDK, with a video always ready in each configured zone: a listener
 * added after configure hears at once that those zones are available.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
	static final Set<String> zones = new HashSet<String>();

	/**
	 * Every zone counts as ready at once; AdColony downloads videos first.
	 */
	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		zones.addAll(Arrays.asList(zoneIds));
		Log.i("AdColony", "configured " + appId + " zones " + zones);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		for (String zone : zones) {
			listener.onAdColonyAdAvailabilityChange(true, zone);
		}
	}

	public static void cancelVideo() {
	}
}
