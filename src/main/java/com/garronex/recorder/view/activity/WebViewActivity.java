/*
 * Shows a page in a WebView under a title bar; the title and the address come from the launching
 * intent's title and url string extras, and the back button finishes.
 */
package com.garronex.recorder.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.garronex.recorder.R;

/**
 * 显示隐私政策和用户协议
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tvTitleWebView)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnBackWebView).setOnClickListener(v -> finish());
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
    }
}
