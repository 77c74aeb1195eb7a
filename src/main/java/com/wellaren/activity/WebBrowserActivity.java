/*
 * Loads the URL extra into a full-screen WebView with JavaScript on and the user agent string from
 * the app's config.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellaren.context.ApplicationContext;

/** Shows its "URL" in a WebView. */
public final class WebBrowserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(((ApplicationContext) getApplicationContext()).userAgent);
        // A plain WebViewClient makes followed links load inside this WebView instead of in
        // another browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
