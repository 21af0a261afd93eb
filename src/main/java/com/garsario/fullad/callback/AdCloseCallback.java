package com.garsario.fullad.callback;

/**
 * Called when the full-screen ad page in its exit mode closes.
 */
public interface AdCloseCallback {
	/**
	 * Takes no arguments, so the page passes no result back to the caller.
	 */
	void onClose();
}
