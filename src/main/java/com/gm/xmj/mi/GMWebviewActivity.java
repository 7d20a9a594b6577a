/*
 * Shows a full-screen web page whose address comes from the launching Intent's "url" extra, with
 * JavaScript enabled and navigation kept inside the view.
 */
package com.gm.xmj.mi;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GMWebviewActivity extends BaseActivity {

    private WebView mWebView;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = findViewById(R.id.webview_wv);
        mUrl = getIntent().getStringExtra("url");
        initWebView();
    }

    private void initWebView() {
        //支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link clicks load in this WebView instead of being handed to
        // an external browser app.
        mWebView.setWebViewClient(new WebViewClient());

        mUrl = getIntent().getStringExtra("url");
        mWebView.loadUrl(mUrl);
    }
}
