/*
 * Static helpers for an ad module: resource lookup by name, a connectivity check, a device
 * identifier and a query string describing the device, a background WebView preload and a
 * background HTTP GET. getPhoneInfo builds on getUuid, and getResourcesString on getResources,
 * which in turn uses getResourcesId. Failures are logged and turned into defaults such as -1,
 * null, a fixed UUID or a left-out field instead of being thrown. preloadWebpage and noticeServer
 * return before their work finishes and report no result to the caller.
 */
package com.zennoza.unions.util;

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
import java.util.Locale;
import java.util.UUID;

public class UnionsUtil {
	
	private static final String TAG = "JoyCommonTools";
	
	public static int getResourcesId(Context context, String name, String defType){
		// -1 is returned only when getIdentifier throws; an unknown name makes getIdentifier
		// return 0, which is passed on as is.
		int resId = -1;
		try{
			resId = context.getResources().getIdentifier(name, defType, context.getPackageName());
		}catch (Exception e) {
			Log.e(TAG, "Exception:" + e.getMessage());
		}
		
		return resId;
	}
	
	public static String getResourcesString(Context context, String name, String defVal){
		// A missing or unreadable string comes back null from getResources and is replaced by
		// defVal; the cast holds because the "string" branch only yields a String.
		String rval = (String) getResources(context, name, "string");
		if(rval == null){
			rval = defVal;
		}
		return rval;
	}
	
	@SuppressWarnings({ "deprecation" })
	public static Object getResources(Context context, String name, String defType){
		Object o = null;
		try{
			Resources res = context.getResources();
			// An id of 0 or -1 makes the getter throw, and the catch turns that into a null
			// result; a defType other than the three handled also leaves o null.
			if("string".equals(defType)){
				o = res.getString(getResourcesId(context,name, "string"));
			}else if("drawble".equals(defType)){
				// Callers select drawables with the "drawble" spelling; the lookup itself needs
				// the resource type "drawable".
				o = res.getDrawable(getResourcesId(context,name, "drawable"));
			}else if("layout".equals(defType)){
				o = res.getLayout(getResourcesId(context, name, "layout"));
			}
		}catch (Exception e) {
			Log.e(TAG, "Exception:" + e.getMessage());
		}
		return o;
	}
	
	
	public static boolean isNetworkAvaliable(Context context) {
		boolean is_network_avaliable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// All three checks must pass: an active network, isConnected, and the CONNECTED state;
			// no ConnectivityManager or no active network gives false.
			if (networkInfo != null && networkInfo.isConnected()
					&& NetworkInfo.State.CONNECTED == networkInfo.getState()) {
				is_network_avaliable = true;
			}
		}
		return is_network_avaliable;
	}
	
	public static String getUuid(Context context) {
		  
		final String DEFAULT_UUID="00000000-0000-0000-ffff-000000000000";
		
		String uniqueId = "";
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// The "" + prefix turns a null id into the text "null" instead of failing, so hashCode
			// below still has a string to work on.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);

			// The most significant 64 bits come from the ANDROID_ID hash; the least significant 64
			// take the device-id hash shifted into the high 32 bits, OR'd with the SIM serial
			// hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), (((long) tmDevice
					.hashCode()) << 32) | tmSerial.hashCode());
			uniqueId = deviceUuid.toString();
		}catch(Exception e){
			// Any failure, such as a missing TelephonyManager or a refused permission, yields the
			// fixed DEFAULT_UUID, so the method never returns an empty string.
			uniqueId = DEFAULT_UUID;
		}
		
		return uniqueId;
	}
	
	@SuppressWarnings("deprecation")
	public static String getPhoneInfo(Context context){
		// Each field is appended as &name=value and only when present, then the leading & is
		// stripped, so with no phone permission the result starts like
		// uuid=…&country=US&language=en&packname=….
		String info = "";
		
		 String uuid = getUuid(context);	 
		 if(uuid != null && !uuid.equals("")){
			 info += "&uuid="+uuid;
		 }
	
		 //imei and imsi (获取手机的IMEI和IMSI， 需要读手机状态的权限)
		 TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);	 
		 // As in getUuid, a missing permission or TelephonyManager only leaves IMEI and IMSI out.
		 try{
			 String IMEI = telephonyManager.getDeviceId();       
			 if(IMEI !=null && !IMEI.equals("")){
				 info += "&IMEI="+IMEI;
			 }
			 
			 String IMSI = telephonyManager.getSubscriberId();	
			 if(IMSI !=null && !IMSI.equals("")){
				 info += "&IMSI="+IMSI;
			 }
		 }catch(Exception e){
			 Log.e(TAG, "Exception:" + e.getMessage());
		 }
		 		 
		 //country and language (获取手机的国家和语言)
		 String country = Locale.getDefault().getCountry();
		 String language = Locale.getDefault().getLanguage();
		 if(country !=null && !country.equals("")){
			 info += "&country="+country;
		 }
		 if(language !=null && !language.equals("")){
			 info += "&language="+language;
		 }
		 
		 //packname (获取当前应用的包名)
		 String packname = context.getPackageName();
		 if(packname !=null && !packname.equals("")){
			 info += "&packname="+packname;
		 }
		 
		 //version_name and version_code (获取手机的当前应用的版本名和版本号)
		 PackageManager packageManager = context.getPackageManager();
		 String version_name = "";
		 // -1 marks a version code that could not be read, and the check below leaves it out.
		 int version_code = -1;
		 	         
		 try {
	         PackageInfo packageInfo = packageManager.getPackageInfo(packname, 0);
	         version_code = packageInfo.versionCode;
	         version_name = packageInfo.versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	     }
		 if(version_name !=null && !version_name.equals("")){
			 // Only the version name and the carrier are URL-encoded; the other values are
			 // appended as they come.
			 info += "&version_name="+Uri.encode(version_name);
		 }
		 if(version_code != -1){
			 info += "&version_code="+version_code;
		 }		 

		 //android osversion (获取Android系统的版本)
		 int versionSK = Build.VERSION.SDK_INT;
		 // androidVersion is added unconditionally, so the result always carries at least this
		 // field.
		 info += "&androidVersion="+versionSK;
		 
		 //carrier (获取sim卡运营商)
		 if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			 info += "&carrier="+Uri.encode(telephonyManager.getSimOperatorName());
		 }	 

		 if(info.startsWith("&")){
			 info = info.substring(1);
		 }
		 
		 return info;
	}
	
	public static void preloadWebpage(final Context context, final String url){
		//must start on the UI thread
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				// No reference to the WebView is kept after loadUrl; with LOAD_CACHE_ELSE_NETWORK
				// it uses a cached copy when one exists and the network otherwise.
				WebView webView = new WebView(context);
				WebSettings setting = webView.getSettings();
				setting.setJavaScriptEnabled(true);
				setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置 缓存模式
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) { 
						Log.i(TAG, "Preload webpage:" + url); 
					} 

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) { 
						Log.i(TAG, "Load webpage:" + url); 
						// Loading each redirect target in the same view and returning true keeps
						// navigation inside this off-screen WebView instead of handing it to
						// another app.
						view.loadUrl(url); 
						return true; 
					} 

					@Override
					public void onPageFinished(WebView view, String url) { 
						Log.i(TAG, "Finished Load webpage '" + url);
					} 

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Log.w(TAG, "failed: " + failingUrl + ", error code: " + errorCode + " ["+description+"]");					
					}
				});
				webView.loadUrl(url);
			}
		});
	}
	
	public static void noticeServer(final String path, String type){
		// A new thread per call keeps the caller from waiting; only the status code is read and
		// logged, and any failure, including a malformed path, is logged and dropped.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					Log.i(TAG, "Notice server url:" + path);
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			        // 50000 ms is 50 seconds to connect, and as long to wait for the answer.
			        conn.setConnectTimeout(50000);
			        conn.setReadTimeout(50000);
			        conn.setRequestMethod("GET");
			        
			        int code = conn.getResponseCode();
			        Log.i(TAG, "ResponseCode:"+code);
			        // disconnect releases the connection once the status code has been read.
			        conn.disconnect();
		        }catch(Exception e){
		        	Log.e(TAG, "Exception:" + e.getMessage());
		        }
			}
			
		}).start();
	}
}
