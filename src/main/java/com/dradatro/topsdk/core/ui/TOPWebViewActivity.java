/*
 * Activity that fills the screen with a JavaScript-enabled WebView showing the intent's "url"
 * extra. Setting a plain WebViewClient keeps link navigation inside this WebView rather than
 * handing it to a browser.
 */
package com.dradatro.topsdk.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示 intent 中 url 的网页
 */
public class TOPWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
