package com.zennoza.unions.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the asset file once, caches it in a static field and serves every later lookup from
 * memory. The ad init thread and the UI thread both read it, so a lookup waits for a load under
 * way instead of reading the table half filled.
 */
public class PropertyUtil {
	
	private static Properties properties;
	
	public static synchronized String getProperty(Context context, String key, String def){

		String rval = def;

		if (properties == null) {
			try {
				properties = new Properties();
				InputStream is = context.getAssets().open("joyad/default.properties");
				properties.load(is);
				is.close();
			} catch (Exception e) {
				// Resetting to null makes the next call retry the load instead of keeping a
				// half-filled table.
				properties = null;
				Log.e("Joy-PropertiesUtil", "Exception:" + e.getMessage());
				e.printStackTrace();
			}
		}

		if (properties != null) {
			rval = properties.getProperty(key, def);
		}
		// A null def with a missing key would throw here, so callers must pass a non-null default.
		return rval.trim();
	}

}
