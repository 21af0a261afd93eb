/*
 * Singleton bridge whose capitalised entry points drive one JoyAd and one JoyBannerAd for a single
 * activity. SetAdActivity stores the activity and initialises the interstitial layer on the UI
 * thread. It initialises the banner on the UI thread after 4 s, then schedules the banner to show
 * at 30 s and a "gamestart" ad at 40 s. The other methods forward to the same two objects,
 * creating them lazily once an activity is set.
 */
package com.zennoza.unions;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

/**
 * 广告j2me入口类,根据需要进行调用
 *
 */
public class JoyAd4J2me {

	// 本身实例化的实例
	private static JoyAd4J2me mJoyAd4J2me = null;

	private JoyAd mAd = null;
	private Activity mAdAct = null;
	private JoyBannerAd mBannerAd = null;

    /**
     * 设置广告Activity,初始化并定时显示广告
     * @param adAct
     */
	public void SetAdActivity(Activity adAct) {
		Log.e("j2me", "SetAdActivity");
		mAdAct = adAct;
		// The JoyAd is created once per bridge. Later calls only replace mAdAct, which the queued
		// runnables read when they run.
		if (mAd == null && mAdAct!=null) {
			mAd = new JoyAd();
            mAdAct.runOnUiThread(new Runnable() {
                public void run() {
                    mAd.initAd(mAdAct);
                }
            });
		}

		if (mBannerAd==null && mAdAct!=null) {
			mBannerAd = new JoyBannerAd();
            mAdAct.runOnUiThread(new Runnable() {
                public void run() {
                    // The 4 s timer is created inside the UI-thread runnable, so its callbacks run
                    // on the UI thread.
                    new CountDownTimer(4000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            mBannerAd.initBannerAd(mAdAct, JoyBannerAdPosition.POS_RIGHT_TOP);
                        }
                    }.start();
                }
            });
		}
		
		// These timers are created on the calling thread, which must have a Looper. Every
		// SetAdActivity call schedules another banner show and another gamestart request.
		new CountDownTimer(30000,10000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				mBannerAd.showBannerAd();
			}
		}.start();
		new CountDownTimer(40000,10000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				ShowAd("gamestart");
			}
		}.start();
	}

	// 本身实例化的方法
	public static JoyAd4J2me GetInstance() {
		// The instance is created on the first call, and later calls return the same object.
		if (mJoyAd4J2me == null)
			mJoyAd4J2me = new JoyAd4J2me();

		return mJoyAd4J2me;
	}

    /**
     * 显示广告
     * @param ad
     */
	public void ShowAd(String ad) {
		if (this.mJoyAd4J2me == null)
			return;

		if (mAd == null && mAdAct!=null) {
			mAd = new JoyAd();
			mAd.initAd(mAdAct);
		}
		if (mAd!=null) {
			// The type is forwarded unchanged; JoyAd keeps it until its initialisation completes.
			mAd.showAd(ad);
		}
	}

	public void ResumeAd() {
		if (this.mJoyAd4J2me == null)
			return;

		if (mAd != null)
			mAd.resumeAd(mAdAct);
	}

    /**
     * 销毁广告
     */
	public void DestroyAd() {
		if (this.mJoyAd4J2me == null)
			return;

		// mAd is kept after destroyAd, so later calls reach the same JoyAd with its state reset.
		if (mAd != null)
			mAd.destroyAd();
	}

    public void ShowBannerAd() {
		Log.e("j2me", "ShowBannerAd");
        // Unlike SetAdActivity, this path initialises the banner at once on the caller's thread,
        // with no delay.
        if (mBannerAd == null && mAdAct != null) {
            mBannerAd = new JoyBannerAd();
            mBannerAd.initBannerAd(mAdAct, JoyBannerAdPosition.POS_RIGHT_TOP);
        }
        if (mBannerAd != null&&this.mJoyAd4J2me != null) {
            mBannerAd.showBannerAd();
        }
    }

    public void CloseBannerAd() {
        if (mBannerAd != null&&this.mJoyAd4J2me != null) {
            mBannerAd.closeBannerAd();
        }
    }
}
