/*
 * Reads settings from the asset file joyprize/config.properties, loading it once into a static
 * Properties shared by all callers. Values come back trimmed. The caller's default is used when
 * the file cannot be read or the key is absent.
 */
package com.zennoza.promote.prize.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件工具类
 *
 */
public class PropertyUtil {
	private static Properties properties;
	
	public static String getProperty(Context context,String key,String defaultValue){
		String rval = defaultValue;
		if (properties==null) {
			try {
				properties = new Properties();
				
				InputStream inputStream = context.getAssets().open("joyprize"+ "/" +"config.properties");
				properties.load(inputStream);
				inputStream.close();
			} catch (Exception e) {
				// Resetting to null makes the next call try to load the file again.
				properties = null;
				Log.e("Joy-PropertiesUtil", "Exception:"+e.getMessage());
				e.printStackTrace();
			}
		}
		if (properties!=null) {
			rval = properties.getProperty(key, defaultValue);
		}
		return rval.trim();
	}
}
