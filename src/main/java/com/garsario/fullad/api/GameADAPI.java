package com.garsario.fullad.api;

import android.app.Activity;
import android.content.Intent;

import com.garsario.fullad.callback.AdCloseCallback;
import com.garsario.fullad.ui.FullAdActivity;

/**
 * 全屏广告入口
 */
public class GameADAPI {
	/**
	 * The single instance is created on the first call, not up front.
	 */
	private static GameADAPI instance = null;

	public static GameADAPI getInstance() {
		if (instance == null) {
			instance = new GameADAPI();
		}
		return instance;
	}

	/**
	 * Opens the full-screen ad page in its exit mode; leaving it calls callback, which may be null.
	 */
	public void showFullAd(Activity activity, AdCloseCallback callback) {
		// Set before the page starts because the page reads this static field. A later call
		// replaces the earlier callback.
		FullAdActivity.callback = callback;
		Intent intent = new Intent(activity, FullAdActivity.class);
		// EXIT_GAME of 1 selects the exit mode, the mode the callback belongs to.
		intent.putExtra("EXIT_GAME", 1);
		activity.startActivity(intent);
	}
}
