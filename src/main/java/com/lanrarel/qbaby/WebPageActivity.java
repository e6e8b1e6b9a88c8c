/*
 * Opens a server page in an embedded WebView with JavaScript on, titled from the intent or with
 * the app name. Both the top-left button and the hardware back key go through goBack, so leaving
 * the screen always follows the same return rule instead of stepping back through the web history.
 */
package com.lanrarel.qbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;
import com.lanrarel.qbaby.url.UrlWriter;

/**
 * Shows a web page inside the app. Extras: "pageUrl" (the page, mapped onto the app's server by
 * UrlWriter), "title" (optional) and "reTo" ("more" or "main": the screen to return to; otherwise
 * the page just closes).
 */
public class WebPageActivity extends NoMenuActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage);
		webView = (WebView) findViewById(R.id.myWebView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(UrlWriter.toServer(getIntent().getStringExtra("pageUrl")));
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title);
		String text = getIntent().getStringExtra("title");
		if (text != null) {
			title.setText(text);
		} else {
			title.setText(R.string.app_title);
		}
		Button lfBtn = addLeftButtonArrow("返回");
		lfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/** Returns to the screen named by "reTo", or simply closes the page. */
	private void goBack() {
		String reTo = getIntent().getStringExtra("reTo");
		// Any other value, including null, skips the new intent and only finishes.
		if ("more".equals(reTo) || "main".equals(reTo)) {
			Intent intent = new Intent(this, "more".equals(reTo) ? MoreActivity.class : MainActivity.class);
			// Brings back the screen that opened the page instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// Finishes in every case, so this page never stays underneath the screen it returned to.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
