/*
 * Both intent extras are read once in onCreate, so a caller must set them before it starts the
 * screen. The WebView runs JavaScript and keeps every navigation inside itself, which builds the
 * history that onKeyDown walks back through.
 */
package com.briririx.takeauto.app.others;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;

/**
 * Shows the page of Key_LoadUrl under the title Key_FormTitle. Links open in the same view, and
 * BACK steps back through the pages before it closes the screen.
 */
public class WebViewActivity extends BaseFormActivity {
	public static final String Key_FormTitle = "Key_FormTitle";
	public static final String Key_LoadUrl = "Key_LoadUrl";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webviewactivity);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(getIntent().getStringExtra(Key_FormTitle));

		webView = (WebView) findViewById(R.id.webView);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps each link inside this view instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra(Key_LoadUrl));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This applies only while there is history. On the first page, BACK falls through to the
		// base handler and the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
