/*
 * Places an AdMob banner over the activity's content. Init reads the app id from the properties,
 * adds a hidden view with the gravity of the chosen position and starts loading. Show and close
 * only change its visibility, and release detaches and destroys the view. Show, close and release
 * do nothing before init or after release.
 */
package com.zennoza.unions.bannerads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zennoza.unions.JoyBannerAdPosition;
import com.zennoza.unions.util.PropertyUtil;

/**
 * AdMob banner laid over the activity's content at the chosen position. It is hidden until
 * showBannerAd.
 */
public class JoyBannerAdAdmob extends JoyBannerAdAdapter {
	private static final String TAG = "JoyBannerAdAdmob";
	/**
	 * Indexed by the position's column, ordinal % 3, while VERTICAL is indexed by its row, ordinal
	 * / 3.
	 */
	private static final int[] HORIZONTAL = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
	private static final int[] VERTICAL = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };

	private AdView adView;

	@Override
	public void initBannerAd(Activity activity, JoyBannerAdPosition pos, String bannerpoint) {
		String appId = PropertyUtil.getProperty(activity.getApplicationContext(), "admob_appid", "");
		Log.i(TAG, "init " + bannerpoint + " at " + pos);
		adView = new AdView(activity, AdSize.BANNER, appId);
		adView.setVisibility(View.GONE);
		int i = pos.ordinal();
		// For example, POS_MID_RIGHT has ordinal 5, so 5 % 3 = 2 picks RIGHT and 5 / 3 = 1 picks
		// CENTER_VERTICAL.
		activity.addContentView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, HORIZONTAL[i % 3] | VERTICAL[i / 3]));
		adView.loadAd(new AdRequest());
	}

	@Override
	public void showBannerAd() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void closeBannerAd() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void releaseBannerAd() {
		if (adView != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
			adView.destroy();
			// Clearing the field makes later show, close and release calls do nothing until the
			// next init.
			adView = null;
		}
	}
}
