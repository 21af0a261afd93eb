/*
 * Stand-in for the AdMob SDK (com.google.ads): a banner view. It shows a plain bar with its id
 * once an ad is loaded.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density));
		setHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
	}

	/**
	 * Shows text at once; AdMob fetches an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad " + adUnitId);
		Log.i("AdMob", "banner " + adUnitId + " loaded");
	}

	public void destroy() {
		Log.i("AdMob", "banner " + adUnitId + " destroyed");
	}
}
