/*
 * Shows a web page inside the app's base activity frame, with the right title-bar button hidden.
 */
package com.ixvilia.dsjy.activity.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.util.StringUtil;

/**
 * 网页：标题取 "title"，地址取 "url"（可能为空，为空时不加载）。
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        hideButtonRight();
        setContentLayout(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (StringUtil.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
