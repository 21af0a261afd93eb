/*
 * Singleton adapter for AdMob interstitials through the com.google.ads SDK. initAd registers it
 * under "admob" only when the app requests INTERNET and ACCESS_NETWORK_STATE, a non-empty admob
 * appId is configured and the SDK class is present. Like the other adapters, it needs
 * JoyAdAdapter.initConfig to have run first. Showing is asynchronous: showAd only starts a load,
 * and the listener displays the interstitial when it arrives.
 */
package com.zennoza.unions.ads;

import android.app.Activity;
import android.util.Log;

import com.zennoza.unions.mix.JoyAdCfgElement;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;

public class JoyAdAdmob extends JoyAdAdapter {
	
	private InterstitialAd interstitial;
    private AdRequest adRequest;
    
	/**
	 * Shared by getInstance, which keeps the first activity passed; destoryAd clears it and the
	 * fields so a later getInstance starts over.
	 */
	private static JoyAdAdmob mInstance = null;
	private Activity activity;
	private String mAppId;
	
	private static final String TAG = "JoyAdAdmob";
	
	@Override
	public void destoryAd() {
		interstitial = null;
		adRequest = null;
		activity = null;
		mInstance = null;
		
		Log.i(TAG, "destroy complete");
	}

	private JoyAdAdmob(Activity act) {
		activity = act;
	}
	
	public static JoyAdAdmob getInstance(Activity act) {
		if(mInstance == null) {
			mInstance = new JoyAdAdmob(act);
		}

		return mInstance;
	}

	@Override
	public void initAd() {
		Log.i(TAG, "start init ad");
		ArrayList<String> requiredList = new ArrayList<String>();		
		
		requiredList.add(android.Manifest.permission.INTERNET);
		requiredList.add(android.Manifest.permission.ACCESS_NETWORK_STATE);

		boolean tmpResult = mPermissions.containsAll(requiredList);
		requiredList.clear();

		if(!tmpResult) {
			Log.i(TAG, "JoyAdAdmob not support!");
			return;
		}

		// After initConfig the map always holds an admob entry, whose appId is empty when the
		// property is missing, which the check below rejects.
		if(mCfgSetAdKey.containsKey(PLATFORM_ADMOB)) {
			JoyAdCfgElement cfg = mCfgSetAdKey.get(PLATFORM_ADMOB);
			mAppId = cfg.appId;
		}

		if(mAppId == null || mAppId.equals("")) {
			Log.e(TAG, "appId is not exist");
			return;
		}
		
		try {
			Class.forName("com.google.ads.InterstitialAd");
			addSupportAd(PLATFORM_ADMOB, this);			
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "JoyAdAdmob sdk not found!");
		}
	}

	/**
	 * Only onReceiveAd acts; failures and screen changes are ignored, so a failed load shows
	 * nothing and reports nothing.
	 */
	private AdListener adListener = new AdListener()  {  
		@Override  
		public void onDismissScreen(Ad ad) {  
		}  
		
		@Override  
		public void onFailedToReceiveAd(Ad ad,  
		AdRequest.ErrorCode errorCode) {  
		}  
	
		@Override  
		public void onLeaveApplication(Ad ad) {  
		}  
	
		@Override  
		public void onPresentScreen(Ad ad) {  
		}  
	
		// Shows as soon as loading finishes, so each showAd call displays an ad once one arrives,
		// unless the ad was released while it loaded.
		@Override  
		public void onReceiveAd(Ad ad) {  
			if (interstitial != null && interstitial.isReady()) {  
				interstitial.show();  
				Log.i(TAG, "ad show completed");
			}  
		}  
	};  

	/**
	 * The interstitial and AdRequest are built on the first call and reused; each call sets the
	 * listener again and starts another load.
	 */
	@Override
	public void showAd() {
        // Create the interstitial.  
        if(interstitial == null) {
        	interstitial = new InterstitialAd(activity, mAppId);  
        }
        
        if(adRequest == null) {
            adRequest = new AdRequest();    
        }
            
        interstitial.setAdListener(adListener);  
        interstitial.loadAd(adRequest);  
	}

	@Override
	public void resumeAd() {
	}
}
