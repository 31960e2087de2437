package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Offerwall screen: shows this app's offer page from the gift server; an offer the user picks
 * opens outside the app.
 */
public class RentevoGiftActivity extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Stored before the request URL is built, because the URL is made from this data.
		GiftData.setBundleData(getIntent().getExtras());

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CpiUtils.openUrl(RentevoGiftActivity.this, url);
				return true;
			}
		});
		setContentView(webView);

		String url = GiftNet.makeRequestUrl(GiftNet.CPI_OFFER_REQUEST_URL, GiftData.getJsonData(GiftData.CMD_REQUEST_OFFER));
		// No page is loaded when the URL cannot be built.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
