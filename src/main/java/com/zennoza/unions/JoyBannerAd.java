/*
 * Wraps a banner adapter chosen by the banner_type property, which defaults to admob when it is
 * missing or empty; admob is the only type acted on. initBannerAd must come before showBannerAd,
 * since only a successful admob init switches mBannerType from "banner" to "admob". Until then
 * showBannerAd just logs.
 */
package com.zennoza.unions;

import android.app.Activity;
import android.util.Log;

import com.zennoza.unions.bannerads.JoyBannerAdAdapter;
import com.zennoza.unions.bannerads.JoyBannerAdAdmob;
import com.zennoza.unions.util.PropertyUtil;

public class JoyBannerAd {
	private JoyBannerAdAdapter admobBanner = null;
	private String mBannerType = "banner";
    private boolean mFirstAdmob = true;
    private JoyBannerAdPosition mPosition = JoyBannerAdPosition.POS_LEFT_TOP;
    
    /**
     * Static, so every instance shares the activity from the latest initBannerAd call.
     */
    private static Activity mActivity = null;
    
    private static final String TAG = "JoyBannerAd";

	public void initBannerAd(Activity activity, JoyBannerAdPosition pos)
	{
		String bannerpoint = "banner";
		initBannerAd(activity, pos, bannerpoint);
    }
    
	public void initBannerAd(Activity activity, JoyBannerAdPosition pos, String bannerpoint)
	{
		Log.i(TAG, ">>>>>>>>>> init BannerAd detail <<<<<<<<<<");

        mActivity = activity;
		String typeString = PropertyUtil.getProperty(activity.getApplicationContext(), "banner_type", "admob");
        if(typeString==null || typeString.equals("")) {
			typeString = "admob";
		}
		
        // Trimming lets a value such as " admob " with stray spaces still select AdMob.
        if (typeString.trim().equals("admob"))
    	{
			if (mFirstAdmob)
			{
				this.admobBanner = new JoyBannerAdAdmob();
				mFirstAdmob = false;
			}
			// mPosition starts at POS_LEFT_TOP, so a first call with POS_LEFT_TOP keeps the
			// adapter made above, while a first call with any other position releases it and makes
			// another.
			if (!mPosition.equals(pos))
			{
				if (this.admobBanner != null) {
					this.admobBanner.releaseBannerAd();
				}
				this.admobBanner = new JoyBannerAdAdmob();
				mFirstAdmob = false;
			}
			mPosition = pos;
    		this.admobBanner.initBannerAd(mActivity, pos, bannerpoint);
    		this.mBannerType = "admob";
    	}
    }
    
	public void showBannerAd()
	{
		Log.i(TAG, "ready to showbanner");
    	if(this.mBannerType.trim().equals("admob")){
    		this.admobBanner.showBannerAd();
    	} else {
    		Log.i(TAG, this.mBannerType);
    	}
    }
    
	public void closeBannerAd() {
    	if(this.admobBanner!=null)
    	{
    		this.admobBanner.closeBannerAd();
   	}
    }
    
	public void destroyBannerAd() {
    	Log.i(TAG, "destroy banner ad");
    	if(this.admobBanner!=null)
    	{
    		this.admobBanner.releaseBannerAd();
    	}
    }
}
