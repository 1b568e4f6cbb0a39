/*
 * A page viewer: onCreate takes its action-bar title and the address to load from the starting
 * intent, and the Up button closes it.
 */
package com.talvito.vhk.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.talvito.vhk.R;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_about);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.bar_about_webview);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishing returns to whichever screen started this one, not to a declared parent.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
