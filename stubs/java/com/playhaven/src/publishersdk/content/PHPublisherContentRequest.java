/*
 * Stand-in for the PlayHaven SDK, with content always on offer: with credentials set, sending
 * logs that the placement's content was shown and tells the delegate it succeeded.
 */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.util.Log;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;

import org.json.JSONObject;

public class PHPublisherContentRequest extends PHAPIRequest {
	private final String placement;

	public PHPublisherContentRequest(Activity activity, String placement) {
		this.placement = placement;
	}

	/**
	 * Answers at once with empty JSON; PlayHaven replies after a network request.
	 */
	@Override
	public void send() {
		if (PHConfig.token == null || PHConfig.secret == null) {
			delegate.requestFailed(this, new IllegalStateException("no token or secret"));
			return;
		}
		Log.i("PlayHaven", "content " + placement + " shown");
		delegate.requestSucceeded(this, new JSONObject());
	}
}
