/*
 * Singleton adapter for AdColony video interstitials. initAd needs JoyAdAdapter.initConfig to have
 * filled the shared permission list and key map. It checks for INTERNET, takes appId and zoneId,
 * configures the SDK on the UI thread and registers itself under "adcolony". The playable ad
 * object exists only after the SDK reports the zone available, so showAd does nothing until then.
 */
package com.zennoza.unions.ads;

import android.app.Activity;
import android.util.Log;

import com.zennoza.unions.mix.JoyAdCfgElement;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.ArrayList;

public class JoyAdAdColony extends JoyAdAdapter {
	private AdColonyVideoAd ad;
	
	private String appId;
	private String zoneId;
	
	/**
	 * Shared by getInstance, which ignores its argument once an instance exists; destoryAd clears
	 * it so the next getInstance builds a fresh one.
	 */
	private static JoyAdAdColony mInstance = null;
	private Activity activity;
	
	private static final String TAG = "JoyAdAdColony";
	
	@Override
	public void destoryAd() {
		AdColony.cancelVideo();
		ad = null;
		activity = null;
		mInstance = null;
	}
	
	private JoyAdAdColony(Activity act) {
		activity = act;
	}
	
	public static JoyAdAdColony getInstance(Activity act) {
		if(mInstance == null) {
			mInstance = new JoyAdAdColony(act);
		}
		
		return mInstance;
	}
	
	@Override
	public void initAd() {
		Log.i(TAG, "start init ad");
		ArrayList<String> requiredList = new ArrayList<String>();		
		
		requiredList.add(android.Manifest.permission.INTERNET);

		boolean tmpResult = mPermissions.containsAll(requiredList);
		requiredList.clear();

		if(!tmpResult) {
			Log.e(TAG, "JoyAdAdColony not support!");
			return;
		}
		
		if(mCfgSetAdKey.containsKey(PLATFORM_ADCOLONY)) {
			JoyAdCfgElement cfg = mCfgSetAdKey.get(PLATFORM_ADCOLONY);
			appId = cfg.appId;
			zoneId = cfg.zoneId;
		}

		if(appId == null || appId.equals("") || zoneId == null || zoneId.equals("")) {
			Log.e(TAG, "JoyAdAdColony appId is not exist");
			return;
		}
		
		try {
			// Checks at run time that the AdColony SDK is on the class path; without it the
			// adapter is never registered.
			Class.forName("com.jirbo.adcolony.AdColony");
			this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AdColony.configure( activity, "version:1.0,store:google", appId, zoneId );
	                AdColony.addAdAvailabilityListener( new AdColonyAdAvailabilityListener(){
	                    public void onAdColonyAdAvailabilityChange( boolean available, String zone_id ) {
	                        if ( available ) {
	                        	// Each report of availability replaces ad with a new video ad for
	                        	// the zone; a report of unavailability leaves the previous one in
	                        	// place.
	                        	ad = new AdColonyVideoAd(zoneId).withListener( new AdColonyAdListener(){
	                                public void onAdColonyAdStarted( AdColonyAd ad ) { 
	                                	Log.e(TAG, "onAdColonyAdStarted");
	                                }
	                                public void onAdColonyAdAttemptFinished( AdColonyAd ad ) {
	                                	Log.e(TAG, "onAdColonyAdAttemptFinished");
	                                }
	                            });
	                        }
	                    }
	                });
				}
			});
			// Registration happens right after the runnable is posted, not after configure has
			// run.
			addSupportAd(PLATFORM_ADCOLONY, this);			
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "JoyAdAdColony sdk not found!");
		}
	}

	@Override
	public void showAd() {
		if(ad!=null && ad.isReady()) {
			ad.show();
		}
	}

	public void showAd(InterstitialAdCallback callback) {
		if(ad!=null && ad.isReady()) {
			ad.show();
			// The callback fires only when an ad was shown; nothing is reported when none is
			// ready.
			callback.onSuccess();
		}
	}

	@Override
	public void resumeAd() {
	}
}
