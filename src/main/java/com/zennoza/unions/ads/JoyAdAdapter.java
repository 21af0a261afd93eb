/*
 * Static registry shared by every interstitial network adapter. initConfig stores the context,
 * collects the app's requested permissions and reads each network's keys from properties. Each
 * subclass's initAd then checks these and calls addSupportAd to register itself. getSupportAd maps
 * an ad point name to a registered adapter through a property and caches the choice per name, and
 * releaseAd tears everything down. The order is initConfig, then the adapters' initAd, then
 * getSupportAd, since a lookup made after only some adapters registered caches a result that later
 * registrations do not change.
 */
package com.zennoza.unions.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zennoza.unions.mix.JoyAdCfgElement;
import com.zennoza.unions.mix.JoyAdRation;
import com.zennoza.unions.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JoyAdAdapter implements IJoyAd {
	protected static final String PLATFORM_ADCOLONY = "adcolony";
	protected static final String PLATFORM_ADMOB = "admob";
	protected static final String PLATFORM_PLAYHAVEN = "playhaven";
	protected static final String PLATFORM_CHARTBOOST = "chartboost";
	
	/**
	 * Filled by appending, so calling initConfig twice lists permissions twice; containsAll checks
	 * in the subclasses are unaffected.
	 */
	protected static ArrayList<String> mPermissions = null;
	protected static HashMap<String, JoyAdCfgElement> mCfgSetAdKey = null;
	private static HashMap<String, JoyAdAdapter> mSupportAd = null;
	private static HashMap<String, JoyAdRation> mCfgSetAdType = null;

	private static Context context;
	private static final String TAG = "JoyAdAdapter";

	public static void initConfig(Context ctx) {
		context = ctx;
		getPermissionInfos();
		loadCfgFromPro();
	}
	
	private static void getPermissionInfos() {
		if(mPermissions == null) {
			mPermissions = new ArrayList<String>();
		}
		
		if(context != null) {
			PackageManager pm = context.getPackageManager();
			String[] allPermission = null;
			
			try {
        		// Without GET_PERMISSIONS the returned PackageInfo carries no
        		// requestedPermissions.
        		PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS) ;
        		allPermission = pInfo.requestedPermissions;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e( TAG, "Exception: the name of 'PackageManager.GET_PERMISSIONS' not found" );
			}
			
			if (allPermission != null) {
				Log.i(TAG, "Current app uses-permissions: ");
				int length = allPermission.length;
		        for(int i=0; i<length; i++) {
		        	String permission = allPermission[i];
		        	mPermissions.add( permission );
		        	Log.i(TAG, permission);
	        	}
        	} else {
        		Log.e( TAG, "Uses-Permission is null" );
        	}
		}
	}
	
	/**
	 * Rebuilds an entry for each of the four networks on every call; a missing property becomes an
	 * empty string, which the admob and adcolony adapters reject.
	 */
	private static void loadCfgFromPro() {
		if(mCfgSetAdKey == null) {
			mCfgSetAdKey = new HashMap<String, JoyAdCfgElement>();
		}
		
		JoyAdCfgElement admobCfg = new JoyAdCfgElement();
		admobCfg.appId = PropertyUtil.getProperty(context, "admob_appid", "");
		mCfgSetAdKey.put(PLATFORM_ADMOB, admobCfg);
		
		JoyAdCfgElement playhavenCfg = new JoyAdCfgElement();
		playhavenCfg.appToken = PropertyUtil.getProperty(context, "playhaven_token", "");
		playhavenCfg.appSecret = PropertyUtil.getProperty(context, "playhaven_secret", "");
		playhavenCfg.placement = PropertyUtil.getProperty(context, "playhaven_placement", "");
		mCfgSetAdKey.put(PLATFORM_PLAYHAVEN, playhavenCfg);
		
		JoyAdCfgElement chartboostCfg = new JoyAdCfgElement();
		chartboostCfg.appId = PropertyUtil.getProperty(context, "chartboost_appid", "");
		chartboostCfg.appSignatures = PropertyUtil.getProperty(context, "chartboost_appsignatures", "");
		mCfgSetAdKey.put(PLATFORM_CHARTBOOST, chartboostCfg);
		
		JoyAdCfgElement adcolonyCfg = new JoyAdCfgElement();
		adcolonyCfg.appId = PropertyUtil.getProperty(context, "adcolony_appid", "");
		adcolonyCfg.zoneId = PropertyUtil.getProperty(context, "adcolony_zoneid", "");
		mCfgSetAdKey.put(PLATFORM_ADCOLONY, adcolonyCfg);
	}
	
	protected static void addSupportAd(String adName, JoyAdAdapter adapter) {
		if(mSupportAd == null) {
			mSupportAd = new HashMap<String, JoyAdAdapter>();
		}
		mSupportAd.put(adName, adapter);
	}
	
	/**
	 * Returns null while no adapter is registered. Otherwise the first lookup of adType reads the
	 * property of that name, builds a JoyAdRation and caches it. A cached null means no registered
	 * network matched, and each call then falls back to getDefaultAd. For example, property value
	 * "adcolony" with AdColony registered caches a ration of adcolony at weight 100.
	 */
	public static JoyAdAdapter getSupportAd(String adType) {
		if(mSupportAd == null) {
			return null;
		}
		
		if(mCfgSetAdType == null) {
			mCfgSetAdType = new HashMap<String, JoyAdRation>();
		}
		
		if(mCfgSetAdType.containsKey(adType) == false) {
			JoyAdRation adRation = new JoyAdRation();
			String tmpAdType = PropertyUtil.getProperty(context, adType, "");
			// A property value starting with "{" is a JSON map from network to weight, e.g.
			// {"admob":"70","adcolony":"30"}. Networks that are not registered are skipped. A
			// non-numeric weight ends the reading like malformed JSON; the weights read so far stay.
			if(tmpAdType.startsWith("{")) {
				try {
					JSONObject json = new JSONObject(tmpAdType);
					Iterator<?> iterator = json.keys();
					while (iterator.hasNext()) {
						String tmpKey = (String)iterator.next();
						if(mSupportAd.containsKey(tmpKey)) {
							adRation.addAd(tmpKey, Integer.parseInt(json.getString(tmpKey)));
						}
					}
				} catch (JSONException | NumberFormatException e) {
					Log.e(TAG, "Exception: " + e.getMessage());
				}
			} else {
				// A plain value must name a registered network exactly; anything else leaves the
				// ration empty.
				if(mSupportAd.containsKey(tmpAdType)) {
					adRation = new JoyAdRation(tmpAdType, 100);
				}
			}

			// A ration that yields no ad is cached as null so the property is not read again.
			adRation = (adRation.getAd()==null) ? null : adRation; 
			mCfgSetAdType.put(adType, adRation);
		}

		JoyAdRation tmpAdRation = mCfgSetAdType.get(adType);
		return (tmpAdRation==null) ? getDefaultAd() : mSupportAd.get(tmpAdRation.getAd());
	}
	
	/**
	 * Picks the first key in HashMap iteration order, which does not follow registration order.
	 * With several networks registered, the order of initAd calls does not decide which one is the
	 * default.
	 */
	private static JoyAdAdapter getDefaultAd() {
		JoyAdAdapter adAdapter = null;
		if(mSupportAd!=null) {
			Iterator<String> iterator = mSupportAd.keySet().iterator();
			if(iterator.hasNext()) {
				String tmpKey = iterator.next();
				adAdapter = mSupportAd.get(tmpKey);
			}
		}
		return adAdapter;
	}
	
	/**
	 * Calls destoryAd on every registered adapter and config element, then drops all maps and the
	 * context; initConfig and the adapters' initAd must run again before ads work.
	 */
	public static void releaseAd() {
		if(mPermissions != null) {
			mPermissions.clear();
			mPermissions = null;
		}
		
		if(mSupportAd != null) {
			Iterator<String> iterator = mSupportAd.keySet().iterator();
			while(iterator.hasNext()) {
				JoyAdAdapter adAdapter = mSupportAd.get(iterator.next());
				adAdapter.destoryAd();
			}
			mSupportAd.clear();
			mSupportAd = null;
		}
		
		if(mCfgSetAdKey != null) {
			Iterator<String> iterator = mCfgSetAdKey.keySet().iterator();
			while(iterator.hasNext()) {
				JoyAdCfgElement element = mCfgSetAdKey.get(iterator.next());
				element.destoryAd();
			}			
			mCfgSetAdKey.clear();
			mCfgSetAdKey = null;
		}
		
		if(mCfgSetAdType != null) {
			Iterator<String> iterator = mCfgSetAdType.keySet().iterator();
			while(iterator.hasNext()) {
				JoyAdRation ration = mCfgSetAdType.get(iterator.next());
				if(ration != null) {
					ration.destoryAd();
				}
			}			
			mCfgSetAdType.clear();
			mCfgSetAdType = null;
		}
		
		context = null;
		
		Log.i(TAG, "destroy complete");
	}
	
	/**
	 * True when at least one adapter is registered.
	 */
	public static boolean haveSupportAd() {
		JoyAdAdapter adAdapter = getDefaultAd();
		return adAdapter != null;
	}
}
