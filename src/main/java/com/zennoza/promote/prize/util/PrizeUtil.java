/*
 * Static Android helpers for an in-app promotion module: resource lookup by name with fallbacks, a
 * connectivity check, a device and app description built as a URL query string, a hidden WebView
 * that warms the cache for a page, a fire-and-forget GET request on a background thread, and an
 * installed-package check. getResourcesString and getResources go through getResourcesId, and
 * getPhoneInfo calls getUuid. The other methods stand alone and share only the log tag.
 */
package com.zennoza.promote.prize.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 工具类
 *
 */
public class PrizeUtil {
	private final static String TAG = "Joy-PrizeUtil";
	/**
	 * 获取资源id，出错时返回-1
	 * @param context 上下文
	 * @param name	资源名
	 * @param defType	资源类型
	 * @return 
	 */
	public static int getResourcesId(Context context,String name,String defType){
		int resid;
		try {
			// getIdentifier resolves the name against this app's own package and returns 0 rather
			// than throwing when nothing matches, so -1 comes only from an exception such as a
			// null context.
			resid = context.getResources().getIdentifier(name,defType,context.getPackageName());
		} catch (Exception e) {
			Log.e(TAG, "Exception:"+e.getMessage());
			resid = -1;
		}
		return resid;
	}
	
	public static String getResourcesString(Context context,String name,String defVal){
		// getResources returns null on any failure or unrecognised type, and the caller's default
		// is used in that case.
		String rval = (String)getResources(context,name,"string");
		if (rval==null) {
			rval = defVal;
		}
		return rval;
	}
	/**
	 * 获取资源
	 * @param context 上下文
	 * @param name	资源名
	 * @param defType	资源类型
	 * @return
	 */
	public static Object getResources(Context context,String name,String defType){
		Object rval = null;
		try {
			Resources res = context.getResources();
			// defType chooses the typed accessor. The drawable branch matches the literal
			// "drawble" checked here and then looks the id up under the "drawable" type. Any other
			// type leaves the result null.
			if ("string".equals(defType)) {
				// An id of 0 or -1 makes getString throw Resources.NotFoundException, which the
				// catch below turns into a null result.
				rval = res.getString(getResourcesId(context, name, "string"));
			}else if ("drawble".equals(defType)){
				rval = res.getDrawable(getResourcesId(context, name, "drawable"));
			}else if ("layout".equals(defType)){
				rval = res.getLayout(getResourcesId(context, name, "layout"));
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:"+e.getMessage());
			e.printStackTrace();
		}
		return rval;
	}
	
	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvaliable(Context context){
		boolean rval = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
        	NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        	// The network counts as available only when an active network exists and reports
        	// connected. With no active network, getActiveNetworkInfo returns null and the result
        	// stays false.
        	if (networkInfo != null
        			&&networkInfo.isConnected()
        			&&NetworkInfo.State.CONNECTED == networkInfo.getState()) {
				rval = true;
			}
		}
		return rval;
	}
	
	/**
	 * 获取设备唯一标识
	 * @param context
	 * @return
	 */
	public static String getUuid(Context context){
		String uniqueId = null;  
		// This fallback is returned when reading any identifier throws, for example without the
		// phone-state permission or with a null TelephonyManager.
		String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;  
			// Prefixing "" turns a null identifier into the text "null", so hashCode below can be
			// called without a null check.
			tmDevice = "" + tm.getDeviceId();    
			tmSerial = "" +tm.getSimSerialNumber(); 
			androidId = "" + Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);    
			// The high 64 bits are the Android ID hash. The low 64 bits put the device-id hash in
			// the upper half and the SIM serial hash in the lower half; for example, hashes 0x1
			// and 0x2 give 0x0000000100000002. The same inputs give the same UUID on every call.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode()<<32) | tmSerial.hashCode());    
			uniqueId = deviceUuid.toString();
		} catch (Exception e) {
			uniqueId = DEFAULT_UUID;
		}
		return uniqueId;
	}
	
	/**
	 * 获取手机信息
	 * @param context
	 * @return
	 */
	public static String getPhoneInfo(Context context){
		// Each value is added as "&key=value" and the leading "&" is stripped at the end, so the
		// result can follow "?" directly. Null or empty values are left out.
		String info = "";
		String uuid = getUuid(context);
		if (uuid!=null&&!uuid.equals("")) {
			info += "&uuid="+uuid;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the IMEI and IMSI reads are guarded. An exception skips whatever remains of those
		// two fields, but the rest of the string is still built.
		try {
			String IMEI = telephonyManager.getDeviceId();
			if (IMEI!=null&&!IMEI.equals("")) {
				info += "&IMEI="+IMEI;
			}
			String IMSI = telephonyManager.getSubscriberId();
			if (IMSI!=null&&!IMSI.equals("")) {
				info += "&IMSI="+IMSI;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception:"+e.getMessage());
		}
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		if (country!=null&&!country.equals("")) {
			info += "&country="+country;
		}
		if (language!=null&&!language.equals("")) {
			info += "&language="+language;
		}
		String packname = context.getPackageName();
		if (packname!=null&&!packname.equals("")) {
			info += "&packname="+packname;
		}
		PackageManager packageManager = context.getPackageManager();
		// The values -1 and "" mean unknown, so a failed package lookup leaves out both version
		// fields.
		int versionCode = -1;
		String versionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packname, 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (versionName!=null&&!versionName.equals("")) {
			// The version name and carrier go through Uri.encode because they can hold spaces or
			// other characters that would break the query. Other values are appended unencoded.
			info += "&version_name="+Uri.encode(versionName);
		}
		if (versionCode!=-1) {
			info += "&version_code="+versionCode;
		}
		int androidVersion = Build.VERSION.SDK_INT;
		info += "&androidVersion="+androidVersion;
		// The carrier is added only when the SIM state is READY.
		if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String carrier = telephonyManager.getSimOperatorName();
			info += "&carrier="+Uri.encode(carrier);
		}
		if (info.startsWith("&")) {
			info = info.substring(1);
		}
		return info;
	}
	
	/**
	 * 预加载网页
	 * @param context
	 * @param url
	 */
	public static void preloadWebpage(final Context context,final String url){
		// Posting to the main looper lets this be called from any thread, because a WebView must
		// be created and used on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				WebView webview = new WebView(context);
				webview.getSettings().setJavaScriptEnabled(true);
				// LOAD_CACHE_ELSE_NETWORK serves cached resources when present, so this hidden
				// visit fills the cache for a later load of the same page.
				webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				
				webview.setWebViewClient(new WebViewClient(){
					@Override
				    public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.i(TAG, "Preload webpage:"+url);
			        }
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(TAG, "Load webpage:"+url);
						// Redirects and link navigations load in this same hidden view instead of
						// opening another app. Returning true marks the URL as handled.
						view.loadUrl(url);
						return true;
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						Log.i(TAG, "Finished Load webpage '" +url);
			        }
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Log.w(TAG, "failed: "+failingUrl+", error code: "+errorCode+" ["+description+"]");
					}
				});
				
				// The WebView is never attached to a layout. It exists only to fetch the page.
				webview.loadUrl(url);
			}    
		});
	}
	/**
	 * 通知服务器
	 * @param path
	 * @param type
	 */
	public static void noticeServer(final String path,final String type){
		// This runs on a new thread because Android forbids network access on the main thread. The
		// caller gets no result, failures are only logged, and the type argument is not read.
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i(TAG, "Notice server url:"+path);
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Both timeouts are 50 000 ms, so a stalled server can hold this thread for
					// about 100 seconds.
					conn.setConnectTimeout(50000);
					conn.setReadTimeout(50000);
					conn.setRequestMethod("GET");
					// getResponseCode is what actually sends the request. The response body is
					// never read.
					Log.i(TAG, "ResponseCode:"+conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "Notice Server Exception:"+e.getMessage());
				}
			}   
		}).start();
	}
	/**
	 * 判断是否安装指定app
	 * @param context
	 * @param packname
	 * @return
	 */
	public static boolean hasInstalledApp(Context context,String packname){
		boolean rval = false;
		PackageManager pckMan = context.getPackageManager();
		// This is a linear scan of every installed package that stops at the first exact
		// package-name match.
		List<PackageInfo> packageInfoList = pckMan.getInstalledPackages(0);
		for(int i=0;i<packageInfoList.size();i++){
			PackageInfo packageInfo = packageInfoList.get(i);
			if (packname.equals(packageInfo.packageName)) {
				rval = true;
				break;
			}
		}
		packageInfoList.clear();
		return rval;
	}
}
