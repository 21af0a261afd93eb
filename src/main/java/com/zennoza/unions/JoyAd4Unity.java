/*
 * Static entry points that Unity code calls to show interstitials, a prize frame and a banner on
 * one Android activity. InitAdunionUnity must run first, because every other method passes the
 * stored mAdAct on. The interstitial object is built once on first use. Coin rewards from the
 * prize frame go back to Unity as messages. The banner is rebuilt on the UI thread whenever the
 * requested position changes.
 */
package com.zennoza.unions;

import android.app.Activity;
import android.widget.Toast;

import com.zennoza.promote.prize.JoyPrizeCallback;
import com.zennoza.promote.prize.JoyPrizeFrame;
import com.unity3d.player.UnityPlayer;

public class JoyAd4Unity {
	private static JoyAd mAd = null;
	private static JoyBannerAd mBanner = null;
	
	static Activity mAdAct = null;
	
	private static boolean mInitBanner = false;
	/**
	 * Starts at 9, so the first ShowBannerAd with any other value sets mInitBanner, though a null
	 * mBanner is built anyway.
	 */
	private static int mPosInt = 9;
	private static JoyBannerAdPosition mShowPosition;
	
	public static void InitAdunionUnity(Activity act) {
		mAdAct = act;
	}

	public static void ShowAd(String adpoint) {
		if (mAd == null) {
			mAd = new JoyAd();
			mAd.initAd(JoyAd4Unity.mAdAct);
		}
		
		mAd.showAd(adpoint);
	}

	public static void ShowPrize(int pos, int dragable) {
		// Only 1 means draggable; 0, 2 or any other value gives false.
		boolean bDragable = dragable==1;
		JoyPrizeFrame.getInstance(JoyAd4Unity.mAdAct).show(pos, new JoyPrizeCallback() {
			@Override
			public void addCoin(final int coins) {
				// The coin count travels as text, e.g. 25 becomes "25", to the addCoin method of
				// the Unity object UnityReceiveAndroidMsg.
				UnityPlayer.UnitySendMessage("UnityReceiveAndroidMsg", "addCoin", coins+"");
				JoyAd4Unity.mAdAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(JoyAd4Unity.mAdAct, "+"+coins+" COINS", Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}
		}, bDragable);
	}
	
	public static void ClosePrize() {
		JoyPrizeFrame.getInstance(JoyAd4Unity.mAdAct).destroy();
	}
	
	public static void ShowBannerAd(int pos) {
		if(mPosInt != pos)
			mInitBanner = true;

		mPosInt = pos;
		// Index pos picks a constant in declaration order; values outside 0..8, e.g. 12 or -1,
		// fall back to POS_LEFT_TOP.
		mShowPosition = (pos >= 0 && pos <= 8) ? JoyBannerAdPosition.values()[pos] : JoyBannerAdPosition.POS_LEFT_TOP;
		
		mAdAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mBanner==null || mInitBanner) {
					// The banner at the old position is released before the new one is built.
					if(mBanner != null) {
						mBanner.destroyBannerAd();
					}
					mBanner = new JoyBannerAd();
					mBanner.initBannerAd(mAdAct, mShowPosition);
					mInitBanner = false;
				}
				mBanner.showBannerAd();
			}
		});
	}
	
    public static void CloseBannerAd() {
    	if(mBanner != null) {
    		mBanner.closeBannerAd();
    	}
    }

	public static void DestroyAds() {
		if(mBanner!=null) {
			mBanner.destroyBannerAd();
		}
		if(mAd!=null) {
			mAd.destroyAd();
		}
		JoyPrizeFrame.getInstance(JoyAd4Unity.mAdAct).destroy();
	}
}
