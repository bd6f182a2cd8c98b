/*
 * Reads the callback ids, platform and URL from the intent extras and loads the address
 * FrameworkWrapper builds from them. Once the activity is really finishing, it fires the native
 * callback with an empty string.
 */
package com.hg.framework;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the news page in a WebView. showNewsPage starts it with the callback to fire when the page
 * is left and the news URL and platform to build the page address from.
 */
public class NewsPageActivity extends Activity {
	private int callbackObject;
	private int callbackMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackObject = getIntent().getIntExtra("com.hg.news.extra.callbackObject", -1);
		callbackMethod = getIntent().getIntExtra("com.hg.news.extra.callbackMethod", -1);
		String platform = getIntent().getStringExtra("com.hg.news.extra.platform");
		String url = getIntent().getStringExtra("com.hg.news.extra.url");

		WebView webView = new WebView(this);
		// A WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(FrameworkWrapper.getNewsPageUrl(url, platform));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// False when the activity is only being recreated, e.g. on rotation, so the callback fires
		// once, when the page is really left.
		if (isFinishing()) {
			NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
		}
	}
}
