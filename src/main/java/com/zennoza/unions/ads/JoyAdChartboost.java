/*
 * Wraps the Chartboost SDK as a single shared ad adapter that shows interstitials. getInstance
 * creates the one instance and binds it to the activity passed first. initAd reads the app id and
 * signature from the inherited config map. It registers the adapter through addSupportAd only when
 * INTERNET is among the inherited permissions, both values are non-empty and the SDK class can be
 * loaded. showAd then starts the SDK on the UI thread and caches and shows an interstitial.
 * destoryAd drops the SDK handle, the activity and the shared instance, so the next getInstance
 * builds a fresh adapter.
 */
package com.zennoza.unions.ads;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.zennoza.unions.mix.JoyAdCfgElement;

import java.util.ArrayList;

public class JoyAdChartboost extends JoyAdAdapter {
    private static final String TAG = "JoyAdChartboost";
    private String appId;
    private String appSignatures;
    /**
     * Shared instance; it stays set until destoryAd clears it.
     */
    private static JoyAdChartboost mInstance = null;
    /**
     * SDK handle, fetched lazily by showAd. It is null before the first show and after destoryAd,
     * and the dismiss callback checks for that.
     */
    private Chartboost chartboost;
    private ChartboostDelegate chartBoostDelegate;
    private Activity activity;

    /**
     * Clearing chartboost makes the next showAd fetch the shared SDK object again and clear its
     * cache. Clearing mInstance lets getInstance accept a new activity.
     */
    @Override
    public void destoryAd() {
        chartboost = null;
        activity = null;
        mInstance = null;
        Log.i(TAG, "destroy complete");
    }

    private JoyAdChartboost(Activity act) {
        // One delegate per instance, passed to onCreate on every show. Every should* callback
        // returns true, so this adapter never vetoes an SDK request or display; the rest only log.
        chartBoostDelegate = new ChartboostDelegate() {
            @Override
            public boolean shouldDisplayLoadingViewForMoreApps() {
        	    return true;
            }

            @Override
            public boolean shouldRequestInterstitialsInFirstSession() {
        	    return true;
            }

            @Override
            public boolean shouldDisplayInterstitial(String location) {
        	    Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
        	    return true;
            }

            @Override
            public boolean shouldRequestInterstitial(String location) {
        	    Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
        	    return true;
            }

            @Override
            public void didCacheInterstitial(String location) {
        	    Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
            }

            @Override
            public void didFailToLoadInterstitial(String location) {
        	    Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
            }

            // Re-caches the same location after dismissal so the next show has content ready,
            // unless destoryAd has dropped the SDK handle since.
            @Override
            public void didDismissInterstitial(String location) {
        	    if (chartboost != null) {
        	        chartboost.cacheInterstitial(location);
        	    }
        	    Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
            }

            @Override
            public void didCloseInterstitial(String location) {
        	    Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
            }

            @Override
            public void didClickInterstitial(String location) {
        	    Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
            }

            @Override
            public void didShowInterstitial(String location) {
        	    Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
            }

            @Override
            public void didFailToLoadUrl(String url) {
        	    Log.i(TAG, "URL '" + url + "' REQUEST FAILED");
            }

            @Override
            public boolean shouldDisplayMoreApps() {
        	    Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
        	    return true;
            }

            @Override
            public void didCacheMoreApps() {
        	    Log.i(TAG, "MORE APPS CACHED");
            }

            @Override
            public void didShowMoreApps() {
        	    Log.i(TAG, "MORE APPS SHOWED");
            }

            @Override
            public void didDismissMoreApps() {
        	    Log.i(TAG, "MORE APPS DISMISSED");
            }

            @Override
            public void didCloseMoreApps() {
        	    Log.i(TAG, "MORE APPS CLOSED");
            }

            @Override
            public boolean shouldRequestMoreApps() {
        	    return true;
            }

            @Override
            public void didFailToLoadMoreApps() {
        	    Log.i(TAG, "MORE APPS REQUEST FAILED");
            }

            @Override
            public void didClickMoreApps() {
        	    Log.i(TAG, "MORE APPS CLICKED");
            }
        };

        activity = act;
    }

    /**
     * act is used only when no instance exists. Later calls return the existing adapter, still
     * holding the first activity, whatever act they pass.
     */
    public static JoyAdChartboost getInstance(Activity act) {
        if(mInstance == null) {
            mInstance = new JoyAdChartboost(act);
        }

        return mInstance;
     }

    @Override
    public void initAd() {
        Log.i(TAG, "start init ad");
        // The list holds only INTERNET, so containsAll passes exactly when that permission appears
        // in mPermissions.
        ArrayList<String> requiredList = new ArrayList<String>();
        requiredList.add(android.Manifest.permission.INTERNET);
        boolean tmpResult = mPermissions.containsAll(requiredList);
        requiredList.clear();
        if (tmpResult) {
            // Without a config entry, appId and appSignatures keep their earlier values, null at
            // first, so the check below logs an error.
            if(mCfgSetAdKey.containsKey(PLATFORM_CHARTBOOST)) {
                JoyAdCfgElement cfg = mCfgSetAdKey.get(PLATFORM_CHARTBOOST);
                appId = cfg.appId; 
                appSignatures= cfg.appSignatures;
            }
            if (appId != null && !appId.equals("")
                && appSignatures != null && !appSignatures.equals("")) {
                try {
        	    // Probes at runtime for the SDK class, so a missing library is logged here and the
        	    // adapter is simply not registered.
        	    Class.forName("com.chartboost.sdk.Chartboost");
        	    addSupportAd(PLATFORM_CHARTBOOST, this);
                } catch (ClassNotFoundException e) {
        	    Log.e(TAG, "JoyAdChartboost sdk not found!");
                }
            } else {
                Log.e(TAG, "JoyAdChartboost appId is not exist");
            }
        } else {
            Log.e(TAG, "JoyAdChartboost not support!");
        }
    }

    @Override
    public void showAd() {
        // SDK calls are posted to the UI thread of the stored activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
        	// The cache is cleared only when the handle is first obtained, that is, on the first
        	// show after creation or after destoryAd. Later shows keep cached content.
        	if (null == chartboost) {
        	    chartboost = Chartboost.sharedChartboost();
        	    chartboost.clearCache();
        	}

        	// onCreate, startSession and onStart repeat on every show, in this order, before the
        	// location-less cache and show calls.
        	chartboost.onCreate(activity, appId, appSignatures, chartBoostDelegate);
        	chartboost.startSession();
        	chartboost.onStart(activity);

        	chartboost.cacheInterstitial();
        	chartboost.showInterstitial();
            }
        });
    }

    @Override
    public void resumeAd() {
    }

}
