/*
 * Keeps one process-wide object that wraps an ad object, a banner object and the prize frame, all
 * tied to the first Activity passed in. The constructor initialises the ad object with that
 * Activity and creates the banner. Later GetInstance calls reuse both, whatever Activity they
 * pass. Showing the banner is queued onto the UI thread, and the banner is re-initialised only on
 * first use or when the requested position changes. DestroyAd tears down all three parts and
 * clears the static instance, so the next GetInstance call builds fresh objects.
 */
package com.zennoza.core;

import android.app.Activity;

import com.zennoza.promote.prize.JoyPrizeCallback;
import com.zennoza.promote.prize.JoyPrizeFrame;
import com.zennoza.unions.JoyAd;
import com.zennoza.unions.JoyBannerAd;
import com.zennoza.unions.JoyBannerAdPosition;

public class AdunionIns {

    /**
     * Shared instance, set back to null by DestroyAd.
     */
    private static AdunionIns instance = null;
	private Activity mAdAct = null;
	
	private boolean mIsBannerInited = false;
	private boolean mIsAdInit = false;
	private JoyBannerAdPosition mShowPosition = JoyBannerAdPosition.POS_LEFT_TOP;
    
	private JoyBannerAd mBanner = null;
	private JoyAd joyAd = null;
	
	/**
	 * Set when the requested banner position differs from the previous one, so the next UI-thread
	 * run calls initBannerAd again.
	 */
	private boolean mInitBanner = false;
    
	/**
	 * When an instance exists, act is ignored, and the Activity stored at construction stays in
	 * use until DestroyAd.
	 */
	public static AdunionIns GetInstance(Activity act)
	{
	    if(instance == null)
	    {
	        instance = new AdunionIns(act); 
	    }
	    return instance;
	}
	
	private AdunionIns(Activity act)
	{
	    // mIsAdInit is false on every new object, so this block runs on each construction.
	    if (!mIsAdInit) {
	        mIsAdInit = true;
	        if (joyAd == null) {
	    		joyAd = new JoyAd();
	    	}
	        mAdAct = act;
	        joyAd.initAd(mAdAct);
	        if (mBanner == null) {
	           	mBanner = new JoyBannerAd();
	        }
	    }
	}
    
	public void InitAds()
	{
	    
	}
	
    public void ShowBannerAd(JoyBannerAdPosition pos) {
        //in order to re-init
        if (!mShowPosition.equals(pos)) {
            mInitBanner = true;
        }
        mShowPosition = pos;
        
        // The fields are read when the Runnable runs, not when this method is called, so another
        // ShowBannerAd call made before then can change mShowPosition.
        mAdAct.runOnUiThread(new Runnable(){
            public void run(){
                if (mBanner != null && (!mIsBannerInited || mInitBanner)) {
                    mBanner.initBannerAd(mAdAct, mShowPosition);
                    mIsBannerInited = true;
                    mInitBanner = false;
                }
                // Skips showing if DestroyAd cleared the instance before this Runnable ran.
                if (mBanner != null && instance != null) {
                    mBanner.showBannerAd();
                }
            }
        });
    }
    
    /**
     * The frame stores the position and callback, and it does not use dragable.
     */
    public void ShowPrize(int position, JoyPrizeCallback callback, boolean dragable) {
        JoyPrizeFrame.getInstance(mAdAct).show(position, callback, dragable);
    }
    
    public void ClosePrize() {
        JoyPrizeFrame.getInstance(mAdAct).destroy();
    }
    
    public void CloseBannerAd() {
        if (mBanner != null && instance != null) {
            mBanner.closeBannerAd();
        }
    }
    
    public void ShowAds(String adpoint) {
        if(instance != null && joyAd != null) {
            joyAd.showAd(adpoint);
        }
    }
    
    public void ResumeAd() {
        if(instance != null && joyAd != null) {
            joyAd.resumeAd(mAdAct);
        }
    }
    
    /**
     * The ad, banner and prize frame are destroyed while mAdAct is still set; after the fields are
     * cleared, GetInstance must be called again to get a working object.
     */
    public void DestroyAd()
    {
        if(instance != null && joyAd != null) {
            joyAd.destroyAd();
        }
        if (instance != null && mBanner != null) {
            mBanner.destroyBannerAd();
        }
        JoyPrizeFrame.getInstance(mAdAct).destroy();
        
        instance = null;
        mAdAct = null;
        mIsBannerInited = false;
        mShowPosition = JoyBannerAdPosition.POS_LEFT_TOP;
        mBanner = null;
        joyAd = null;
        mIsAdInit = false;
    }
    
    /**
     * If no ad object exists, for example after DestroyAd, this creates a bare JoyAd without
     * calling initAd before asking it.
     */
    public boolean haveSupportAd() {
    	if (joyAd == null) {
    		joyAd = new JoyAd();
    	}
    	return joyAd.haveSupportAd();
    }
    
    public int getSwitchTime() {
    	if (joyAd == null) {
    		joyAd = new JoyAd();
    	}
    	return joyAd.getSwitchTime();
    }
    
	/**
	 * Only the type "gaincoins" reads the props; any other type, or a missing ad object, gives 0.
	 */
	public int getProps(String type) {
		if(type.equals("gaincoins")) {
			if(joyAd != null) {
				return joyAd.getProps();
			}
		}
		return 0;
	}
	
}
