/*
 * Wraps PlayHaven content requests as a single shared ad adapter that rotates through a list of
 * placements. initAd needs INTERNET and ACCESS_NETWORK_STATE in the inherited permissions, plus a
 * non-empty token and secret from the config map. It writes these into the global PHConfig,
 * prefers a configured placement list over the default, splits that list into placeList and
 * registers the adapter. Each showAd picks a placement and sends a new content request whose
 * delegate only logs the outcome. showAd reads placeList, so initAd must have completed first.
 */
package com.zennoza.unions.ads;

import android.app.Activity;
import android.util.Log;

import com.zennoza.unions.mix.JoyAdCfgElement;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class JoyAdPlayhaven extends JoyAdAdapter{
	private static final String TAG = "JoyAdPlayhaven";
	private String mToken = null;
	private String mSecret = null;
	/**
	 * Holds the configured placement string after initAd, and after each showAd the placement name
	 * chosen for that request.
	 */
	private String mPlaceMent; 
	private String[] placeList;
	/**
	 * Default placement list, replaced by a configured one; it is split into placeList during init
	 * and is also the value sent when only one entry exists.
	 */
	private String mAllPlace = "game_launch,level_complete,level_failed,level_up,main_menu,pause_menu,store_open";
	/**
	 * Index of the next placement in the rotation; getPlaceMent wraps it back to 0.
	 */
	private int mCycleParam = 0;
	private static JoyAdPlayhaven mInstance = null;
	PHPublisherContentRequest request;
        private Activity activity;

	private JoyAdPlayhaven(Activity act) {
	    activity = act;
	}

	public static JoyAdPlayhaven getInstance(Activity act) {
		if(mInstance == null) {
			mInstance = new JoyAdPlayhaven(act);
		}

	    return mInstance;
	 }

	public void initAd() {
	     Log.i(TAG, "start init ad");
		 ArrayList<String> requiredList = new ArrayList<String>();
		 requiredList.add(android.Manifest.permission.INTERNET);
		 requiredList.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
		 boolean tmpResult = mPermissions.containsAll(requiredList);
		 requiredList.clear();
		 if (tmpResult) {
			    if(mCfgSetAdKey.containsKey(PLATFORM_PLAYHAVEN)) {
			    	JoyAdCfgElement cfg = mCfgSetAdKey.get(PLATFORM_PLAYHAVEN); 
			    	mToken  = cfg.appToken;
			    	mSecret = cfg.appSecret;
			    	mPlaceMent = cfg.placement;
			    }
			    if (mToken != null && !mToken.equals("")
			            && mSecret != null && !mSecret.equals("")) {
					try {
		        		Class.forName("com.playhaven.src.publishersdk.content.PHPublisherContentRequest");
		        		// PHConfig fields are static, so the credentials apply to every request
		        		// the SDK sends.
		        		PHConfig.token = mToken;
		        		PHConfig.secret = mSecret;
		        		// A missing or empty configured placement keeps the default list of seven
		        		// names.
		        		if (mPlaceMent != null && !mPlaceMent.equals("")) {
		        			mAllPlace = mPlaceMent;
		        		}
		        		getPlaceList();
		        	    addSupportAd(PLATFORM_PLAYHAVEN, this);
					} catch (ClassNotFoundException e) {
						Log.e(TAG, "JoyAdPlayhaven sdk not found!");
					}
			    } else {
			        Log.e(TAG, "JoyAdPlayhaven appId is not exist");
			    }
		 } else {
			 Log.e(TAG, "JoyAdPlayhaven not support!");
		 }
    }

	public void showAd() {
		// With a single token the whole mAllPlace string is sent as it stands. For example, a
		// configured "main_menu" yields placeList of length 1 and sends "main_menu".
		if (1 == placeList.length) {
			mPlaceMent = mAllPlace;
		} else {
			getPlaceMent();     
			
		}
		// A fresh request is built for every show and kept in the request field.
		request = new PHPublisherContentRequest(activity, mPlaceMent);
	    request.setDelegate(new PHAPIRequest.Delegate() {

	    @Override
	    public void requestSucceeded(PHAPIRequest request, JSONObject responseData) {       
		      Log.e(TAG,"Playhaven request succeeded" );                                                   
		    }

	    @Override
	      public void requestFailed(PHAPIRequest request, Exception e) {                                   
		      Log.e(TAG,"Playhaven request failed");
	    }
	  });
		request.send(); 
	}

	public void resumeAd() {
	}

	public void destoryAd() {
	}
	/**
	 * Wraps before reading. With three placements, successive shows use indexes 0, 1 and 2; the
	 * fourth finds mCycleParam at 3, resets it to 0 and uses index 0 again.
	 */
	private void getPlaceMent() {
		if(mCycleParam == placeList.length)
		{
			mCycleParam = 0;
		}
		mPlaceMent = placeList[mCycleParam];
		mCycleParam++;
		Log.e(TAG,mPlaceMent);
	}
	private void getPlaceList() {
		String pl;
		int i = 0;
		// Splits on commas and trims each token. The array is sized by countTokens, so the default
		// list fills seven slots.
		StringTokenizer stringTokenizer = new StringTokenizer(mAllPlace,",");
		placeList = new String[stringTokenizer.countTokens()];
		while (stringTokenizer.hasMoreTokens()) {
			pl = stringTokenizer.nextToken().trim();
	        if (pl != null && !pl.equals("")) {
	        	placeList[i]  = pl;
	        }
	        i++;
	    }
	}
}
