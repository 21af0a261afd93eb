/*
 * Stand-in for the PlayHaven SDK: a request and the delegate that hears how it went.
 */
package com.playhaven.src.common;

import org.json.JSONObject;

public abstract class PHAPIRequest {
	public interface Delegate {
		void requestSucceeded(PHAPIRequest request, JSONObject responseData);

		void requestFailed(PHAPIRequest request, Exception e);
	}

	protected Delegate delegate;

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public abstract void send();
}
