package com.garsario.fullad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.garsario.fullad.entity.Data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全屏广告工具类: the asset config, the server's ad list and the click reports.
 */
public class Util {
	private static final String TAG = "Util";
	private static final String AD_LIST_URL = "http://adconfig.promo-net.example/pop/fullad.json";
	private static final String CLICK_URL = "http://adconfig.promo-net.example/pop/putclick";

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * The config is a JSON object: ad_type, drawable and package become strings, an object
	 * (button1 to button4) becomes a Data. A file that can't be read gives an empty map.
	 */
	public Map<String, Object> readAssetsTxt(String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// Entries are added only after the whole text has parsed, so broken JSON also gives an
			// empty map, never a partial one.
			JSONObject json = new JSONObject(readStream(context.getAssets().open(path)));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				// Values that are not objects, such as numbers or booleans, go through
				// String.valueOf, e.g. 3 becomes "3".
				map.put(key, value instanceof JSONObject ? toData((JSONObject) value) : String.valueOf(value));
			}
		} catch (Exception e) {
			Log.e(TAG, "read " + path + ": " + e.getMessage());
		}
		return map;
	}

	public BitmapDrawable readAssetsDrawable(String path) {
		try {
			InputStream is = context.getAssets().open(path);
			// This constructor decodes the stream at once, so closing the stream afterwards is
			// fine. A missing asset returns null.
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), is);
			is.close();
			return drawable;
		} catch (Exception e) {
			Log.e(TAG, "read " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Fetches the ad list; throws when the server can't be reached or doesn't answer 200.
	 */
	public String readJson() throws Exception {
		// Blocks on the network, so callers must stay off the main thread, where Android throws
		// NetworkOnMainThreadException.
		HttpURLConnection conn = (HttpURLConnection) new URL(AD_LIST_URL).openConnection();
		// Only connecting is limited, to 5000 ms. Reading the answer has no limit set here.
		conn.setConnectTimeout(5000);
		// Every status except 200 throws, including other 2xx codes.
		if (conn.getResponseCode() != 200) {
			throw new Exception("ad list: response code " + conn.getResponseCode());
		}
		return readStream(conn.getInputStream());
	}

	/**
	 * The list is a JSON array of ads; empty or broken text throws.
	 */
	public List<Data> selectFromJson(String text) throws Exception {
		JSONArray array = new JSONArray(text);
		List<Data> list = new ArrayList<Data>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws on an element that is not an object, and that fails the whole
			// list.
			list.add(toData(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Posts the fields as a form; the answer is only logged.
	 */
	public void postServerData(Map<String, String> fields, String encoding) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Puts '&' before every field except the first.
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded and keys go in as given, e.g. {click_num=2} gives
				// click_num=2.
				body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), encoding));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(CLICK_URL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream os = conn.getOutputStream();
			// The body is encoded in the same charset that the Content-Type header names.
			os.write(body.toString().getBytes(encoding));
			os.close();
			// getResponseCode is what completes the request. Without a call that reads the
			// response, the post may never be sent.
			Log.i(TAG, "post " + body + ": " + conn.getResponseCode());
		} catch (Exception e) {
			// A failed report is logged and dropped, with no retry.
			Log.e(TAG, "post: " + e.getMessage());
		}
	}

	/**
	 * Reports how many ads were clicked on one visit of the page.
	 */
	public void sendAdClick(int count) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("packname", context.getPackageName());
		// Sent as a decimal string, e.g. 3 becomes "3".
		fields.put("click_num", String.valueOf(count));
		postServerData(fields, "UTF-8");
	}

	public boolean isHavePackage(String packageName) {
		return getPackage(context, packageName);
	}

	/**
	 * Whether the package is installed.
	 */
	public static boolean getPackage(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra info, because only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static Data toData(JSONObject json) {
		return new Data(json.optString("iconUrl"), json.optString("packageName"), json.optString("googleUrl"),
				json.optString("absUrl"));
	}

	private static String readStream(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the stream it is given, so callers must not use the stream afterwards.
		is.close();
		// Decoded as UTF-8 no matter what charset the source declares.
		return out.toString("UTF-8");
	}
}
