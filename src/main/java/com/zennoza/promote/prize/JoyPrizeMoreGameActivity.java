package com.zennoza.promote.prize;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 更多游戏: shows the webViewUrl extra, loaded as PrizeUtil.preloadWebpage loads it, so the
 * preloaded page comes from the cache.
 */
public class JoyPrizeMoreGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Cache first, network on a miss. PrizeUtil.preloadWebpage has to keep loading the same
		// way, or the page is fetched again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links stay in this WebView instead of opening a browser. Returning true replaces
				// the default handling with this load.
				view.loadUrl(url);
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("webViewUrl"));
	}
}
