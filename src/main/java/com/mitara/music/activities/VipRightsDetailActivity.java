package com.mitara.music.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;

import mitara.widget.TitleBar;

public class VipRightsDetailActivity extends Activity {
    public ImageView backButton;
    public WebView webView;

    public final void initWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.loadUrl("file:///android_asset/copyright.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is looked up in the activity layout, not inside the WebView.
                VipRightsDetailActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });
    }

    public final void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        backButton = titleBar.addLeftImageView(33685670);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VipRightsDetailActivity.this.finish();
            }
        });
        titleBar.setCenterText(R.string.vip_tos_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_tos);
        // The field is null on each new instance, so every onCreate creates a fresh WebView.
        if (webView == null) {
            webView = new WebView(SmartisanApplication.getApplication().getApplicationContext());
        }
        ((FrameLayout) findViewById(R.id.layout)).addView(webView);
        initTitleBar();
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy, and both run after the activity's own
            // teardown in super.onDestroy.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(33751042, 33751045);
    }
}
