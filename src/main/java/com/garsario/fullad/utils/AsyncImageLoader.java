package com.garsario.fullad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images off the main thread and keeps them in memory, so a preloaded URL is set at once.
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	/**
	 * A concurrent map, since every LoadImage call runs on its own thread and those threads read
	 * and write the cache at the same time.
	 */
	private Map<String, Bitmap> imageCache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Bound to the main looper, so the button is changed only on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The image is set as the button's background on the main thread; a failed load leaves the
	 * button as it is.
	 */
	public void LoadImage(final String url, final ImageButton imageButton) {
		// Starts a new thread for each call, even when the URL is already cached.
		new Thread() {
			public void run() {
				Bitmap bitmap = imageCache.get(url);
				try {
					if (bitmap == null) {
						InputStream is = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
				} catch (Exception e) {
					Log.e(TAG, "load " + url + ": " + e.getMessage());
				}
				// Covers both a failed open and a stream BitmapFactory could not decode.
				if (bitmap == null) {
					return;
				}
				imageCache.put(url, bitmap);
				final Bitmap image = bitmap;
				handler.post(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						imageButton.setBackgroundDrawable(new BitmapDrawable(imageButton.getResources(), image));
					}
				});
			}
		}.start();
	}
}
