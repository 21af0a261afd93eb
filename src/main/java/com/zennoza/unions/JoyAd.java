/*
 * Front end of an ad layer for a game activity. initAd checks connectivity, then on a worker
 * thread loads the default config and initialises four platform adapters, sets isInitialized and
 * replays any ad request that arrived earlier; it also sends a device-info request and may open
 * the prize frame. showAd either opens a store or list page by Intent, or rolls 1 to 100 against a
 * percentage for that action from the config and has JoyAdAdapter's chosen adapter show on the UI
 * thread. destroyAd resets the state so initAd can run again.
 */
package com.zennoza.unions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zennoza.promote.prize.JoyPrizeFrame;
import com.zennoza.unions.ads.InterstitialAdCallback;
import com.zennoza.unions.ads.JoyAdAdColony;
import com.zennoza.unions.ads.JoyAdAdapter;
import com.zennoza.unions.ads.JoyAdAdmob;
import com.zennoza.unions.ads.JoyAdChartboost;
import com.zennoza.unions.ads.JoyAdPlayhaven;
import com.zennoza.unions.util.PropertyUtil;
import com.zennoza.unions.util.UnionsUtil;
import com.garsario.fullad.api.GameADAPI;
import com.garsario.fullad.callback.AdCloseCallback;

import java.util.ArrayList;

/**
 * 广告入口接口
 *
 */
public class JoyAd {
	protected static final String TAG = "JoyAd";
	private static final String VERSION = "zennoza-v2.0.0";
	private static final boolean IS_DEMO = false;//调试版本开关
	/**
	 * Because this field is static, the activity is shared by every JoyAd instance and replaced by
	 * each initAd call.
	 */
	private static Activity mActivity = null;
	/**
	 * Holds an ad type requested before initialisation finished. A later request overwrites an
	 * earlier one.
	 */
	private String memoryAdType = null;
	
	/**
	 * isInitialing blocks repeated initAd calls while the worker thread runs, and isInitialized
	 * gates showAd.
	 */
	private boolean isInitialized = false;
	private boolean isInitialing = false;
	
	/**
	 * 初始化广告
	 * @param act
	 */
	public void initAd(Activity act){
		// The activity is stored before the guard, so a repeat call still swaps in the new
		// activity even though setup is skipped.
		mActivity = act;
		if (isInitialized||isInitialing) {
			return;
		}
		isInitialized = false;
		isInitialing = true;
		
		if (UnionsUtil.isNetworkAvaliable(mActivity)) {
			new Thread(){
				public void run() {
					Log.i(TAG, ">>>>>>>> Start init ad <<<<<<<<");
					Log.i(TAG, "Current sdk version:"+VERSION);
					
					// 初始化广告默认配置
					JoyAdAdapter.initConfig(mActivity);
					// 初始化各个平台支持的广告
					initAllAdPlatform();
					
					// Set under the lock that showAd takes, so an ad type remembered before this
					// point is seen below.
					synchronized (JoyAd.this) {
						isInitialized = true;
						isInitialing = false;
					}
					Log.w(TAG, "Init ad complete");
					// The pending type is shown right after the flags are set. showAd itself moves
					// the actual display to the UI thread.
					if (memoryAdType!=null) {
						showAd(memoryAdType);
						memoryAdType = null;
					}
				}
			}.start();

			String url = "http://adconfig.promo-net.example/pop/putstats";
			// The request is sent whenever the network is up, independent of the worker thread's
			// progress.
			UnionsUtil.noticeServer(url+"?"+UnionsUtil.getPhoneInfo(mActivity), "GET");
		}else{
			isInitialing = false;
			Log.e(TAG, "Network id unavaliable");
		}
		
		// This runs whether or not the network check passed.
		showPrize();
	}
	
	private void showPrize(){
		String autoload = PropertyUtil.getProperty(mActivity, "prize_auto_show", "false");
		Log.i(TAG, "Auto load prize:"+autoload);
		// Only the exact string "true" for prize_auto_show opens the prize frame.
		if ("true".equals(autoload)) {
			JoyPrizeFrame.getInstance(mActivity).show(4, null, true);
		}
	}
	
	/**
	 * 初始化所有广告平台的广告
	 */
	private void initAllAdPlatform(){
		ArrayList<JoyAdAdapter> adList = new ArrayList<JoyAdAdapter>();
		// Adapters initialise in the order of this list.
		adList.add(JoyAdAdmob.getInstance(mActivity));
		adList.add(JoyAdPlayhaven.getInstance(mActivity));
		adList.add(JoyAdChartboost.getInstance(mActivity));
		adList.add(JoyAdAdColony.getInstance(mActivity));
		
		for (JoyAdAdapter joyAdAdapter : adList) {
			joyAdAdapter.initAd();
		}
	}
	
	/**
	 * 显示所有广告平台的广告
	 * @param adType 触发广告类型
	 */
	public void showAd(String adType){
		Log.w(TAG, "Display ad type: "+adType);
		// The store and list actions skip both the initialisation check and the probability roll.
		if ("gamedefault".equals(adType)||"gamemore".equals(adType)) {//打开更多应用列表页面
			String tmpString = "http"+"://list.promo-net"+".example/android?language=en&tag=mobappbox";
			Uri uri = Uri.parse(tmpString);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mActivity.startActivity(intent);
			Log.w(TAG, adType);
			Log.i(TAG, "Uri: "+uri.toString());
		}else if ("gamedetail".equals(adType)||"gamescore".equals(adType)) {//跳转到应用市场里本游戏的详细页面
			Uri uri = Uri.parse("market://details?id="+mActivity.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mActivity.startActivity(intent);
			Log.w(TAG, adType);
			Log.i(TAG, "Uri: "+uri.toString());
		}else {//展示广告
			synchronized (this) {
				if(!isInitialized){//初始化未完成，缓存广告类型，等初始化完成自动显示广告
					Log.i(TAG, "Init incomplete! Memory ad type: "+adType);
					memoryAdType = adType;
					return;
				}
			}
			
			//随机广告展示的概率1-100
			int showProb = (int)(Math.random()*100+1);
			
			// An ad point without a probability setting always shows.
			String setProb = "100";
			// Each listed action reads its percentage from the config, and a missing key gives
			// "0", which never shows. Types not listed keep 100 and always pass the roll.
			if("gamestart".equals(adType)){//游戏启动动作
				//从配置文件读取展示广告的概率
				setProb = PropertyUtil.getProperty(mActivity.getApplicationContext(), "ifshow_gamestart", "0");
			}else if("gameexit".equals(adType)){//游戏退出动作
				//从配置文件读取展示广告的概率
				setProb = PropertyUtil.getProperty(mActivity.getApplicationContext(), "ifshow_gameexit", "0");
			}else if ("gamepause".equals(adType)) {//游戏暂停动作
				//从配置文件读取展示广告的概率
				setProb = PropertyUtil.getProperty(mActivity.getApplicationContext(), "ifshow_gamepause", "0");
			}else if ("gamegift".equals(adType)) {
				//从配置文件读取内购买时展出广告的概率
				setProb = PropertyUtil.getProperty(mActivity.getApplicationContext(), "ifshow_gamegift", "0");
			}
			
			//判断广告展出的概率是否满足
			if ("0".equals(setProb)||Integer.parseInt(setProb)<showProb) {
				// This is reached when the setting is "0" or below the roll. For example, with a
				// setting of 30, rolls 31 to 100 land here and rolls 1 to 30 show an ad.
				Log.w(TAG, "Display conditions are not satisfied.");
			}else {
				// A null adapter means no platform is ready to show this type.
				final JoyAdAdapter adapter = JoyAdAdapter.getSupportAd(adType);
				if (adapter==null) {//没有不同广告平台初始化化成功，则不展示广告
					Log.e(TAG, "No display advertising");
				}else {//展示广告
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// The flag is read on each show. When it is "true", an exit ad first
							// shows GameADAPI's full-screen ad, and the platform ad appears only
							// after that one closes.
							String loadShellAd = PropertyUtil.getProperty(mActivity.getApplicationContext(), "gameexit_load_shellad_before", "false");
							//启动退出广告，先展示shell广告
							if ("gameexit".equals(adType)&&"true".equals(loadShellAd)) {
								GameADAPI.getInstance().showFullAd(mActivity, new AdCloseCallback() {
									public void onClose() {
										adapter.showAd();
										Log.w(TAG, "Show ad: "+adapter.toString());
									}
								});
							}else {
								adapter.showAd();
								Log.w(TAG, "Show ad: "+adapter.toString());
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * 游戏从后台恢复时调用此函数
	 * 
	 * @param mAdAct
	 */
	public void resumeAd(Activity mAdAct) {
	}
		
	/**
	 * 游戏结束时调用,释放资源
	 */
	public void destroyAd(){
		// Releases the adapters and clears the flags and pending type, returning this object to
		// its state before initialisation.
		JoyAdAdapter.releaseAd();
		
		isInitialized = false;
		isInitialing = false;
		memoryAdType = null;
		mActivity = null;
		Log.i(TAG, "destroy complete");
	}
	
	public boolean haveSupportAd(){
		// With no connectivity this reports false, even if adapters were set up earlier.
		if (!UnionsUtil.isNetworkAvaliable(mActivity)){
			return false;
		}

		return JoyAdAdapter.haveSupportAd();
	}
	
	public int getSwitchTime(){
		return 10000;
	}
	
	int rcoin=0;
    public int getProps() {
    	// rcoin is reset here and set only inside onSuccess, so the return value is whatever
    	// onSuccess stored before showAd returned, or 0 if it has not run.
    	rcoin=0;
        JoyAdAdColony.getInstance(mActivity).showAd(new InterstitialAdCallback() {
			
			@Override
			public void onSuccess() {
				SharedPreferences preferences = mActivity.getSharedPreferences("joy_ad_config", Context.MODE_PRIVATE);
				long lastTime = preferences.getLong("last_give_coins_time", 0);
				
				// Coins are granted at most once per 180 000 ms (3 minutes), tracked by a
				// timestamp in the private joy_ad_config preferences. commit writes it
				// synchronously before the amount is computed.
				if (System.currentTimeMillis()-lastTime>3*60*1000) {
					preferences.edit().putLong("last_give_coins_time", System.currentTimeMillis()).commit();
					String coins = PropertyUtil.getProperty(mActivity.getApplicationContext(), "props_give_conis_number", "500");
					Log.e(TAG, coins + "");
						// 1000 is used only when the config value is empty; a missing key yields
						// "500".
						rcoin = 1000;
						if (coins!=null&&!coins.equals("")) {
							rcoin = Integer.parseInt(coins);
						}
					
					final int coins1 = rcoin;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The toast is posted with runOnUiThread so it shows whatever thread
							// delivers onSuccess.
							Toast.makeText(mActivity, "+" + coins1 + " COINS", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	    return rcoin;
    }
}
