/*
 * Shows the page at the intent's url in a WebView titled by the title extra, with JavaScript on.
 * isOwnPage decides both whether page scripts get the JsToJava bridge and whether a tapped link
 * stays in this view or is handed to another app.
 */
package com.gartelio.yiqk.content;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartelio.yiqk.BaseActivity;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.JsToJava;

/**
 * 网页：打开 url，标题为 title；本企业服务器上的页面脚本可经 JsToJava 打开应用里的模块
 */
public class WebActivity extends BaseActivity {
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.textTitleName)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		// 只有本企业服务器上的页面可用 JsToJava
		if (isOwnPage(url)) {
			// The check is made once, for the starting url; the bridge stays registered on this
			// WebView for its whole life.
			webView.addJavascriptInterface(new JsToJava(this), "JsToJava");
		}
		// 本企业服务器上的链接留在本页打开，其他站点交给浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (isOwnPage(link)) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (ActivityNotFoundException e) {
					// 没有浏览器时不打开
				}
				// Returning true tells the WebView not to load the link itself, also when no app
				// could open it.
				return true;
			}
		});
		webView.loadUrl(url);
	}

	/** url 的主机是否为登录后的 host 或登录地址 regUrl 的主机 */
	private boolean isOwnPage(String url) {
		return EmailDetailsActivity.isConfiguredHost(this, "host", url)
				|| EmailDetailsActivity.isConfiguredHost(this, "regUrl", url);
	}
}
