/*
 * Turns a download request into a DownloadManager job: the URL becomes the request, a guessed file
 * name becomes its title, and the notification stays after completion. One shared instance is
 * created on first use and keeps no state between calls.
 */
package com.garsario.fullad.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

/**
 * Hands a download to the platform's DownloadManager, in the shape of a WebView download listener.
 */
public class DownloadController {
	private static DownloadController instance = null;

	public static DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}

	public void doDownloadStart(Context context, String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The name comes from the URL, the content disposition and the MIME type together.
		request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
