package com.mitara.music.tablet.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.tablet.base.TitleTabletFragment;

public class VipRightsDetailTabletFragment extends TitleTabletFragment {
    public WebView webView;
    public ProgressBar progressBar;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null){
            // Child views are removed before destroy is called.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 关闭越界滚动效果
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Runs on every resume, so the page is reloaded and a new client set each time; webView
        // must already exist from initContentView.
        webView.loadUrl("file:///android_asset/copyright.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setRightImageVisible(false);
        setTitle(this.getString(R.string.vip_copy_right));
        setLeftImageVisible(true);
        // 返回图标资源
        setLeftImageResource(33685668);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.vip_rights_detail_layout,container,true);
        if (webView == null) {
            // Reused when the field already holds a WebView; the parent check below detaches it
            // from an earlier layout, since addView fails for a view that already has a parent.
            webView = new WebView(SmartisanApplication.getApplication().getApplicationContext());
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        FrameLayout webLayout = (FrameLayout)v.findViewById(R.id.web_layout_v26);
        webLayout.addView(webView);
        progressBar = (ProgressBar) v.findViewById(R.id.vip_loading_v26);
    }
}
