/*
 * Shows a web page whose URL and title come from the ad_url and ad_title intent extras.
 * WebViewPresenter drives the page through the WebViewActivityView methods: it reads the URL
 * through getUrl, sets the client, loads the page and switches between the loading, error and
 * content states. The WebView comes from WebViewManager and is added to web_container in
 * initViews, and removeWebView hands it back to the manager for detaching. The presenter is
 * attached only after the title bar and views exist, so its callbacks find them set.
 */
package com.mitara.music.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.presenter.WebViewPresenter;
import app.music.util.WebViewManager;

import com.mitara.music.R;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.mvp.views.WebViewActivityView;

import mitara.widget.TitleBar;

public class WebViewActivity extends TitleActivity implements WebViewActivityView {
    public ImageView backButton;
    public String adTitle;
    public String adUrl;
    public View loadingLayout;
    public ProgressBar loadingProgress;
    public TextView messageText;
    public WebViewPresenter presenter;
    public FrameLayout webContainer;
    public WebView webView;

    /**
     * Either extra may be missing, which leaves its field null; getUrl then returns null.
     */
    public final void readIntentExtras() {
        adUrl = getIntent().getStringExtra("ad_url");
        adTitle = getIntent().getStringExtra("ad_title");
    }

    public final void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WebViewActivity.this.finish();
            }
        });

        // A null or empty title leaves the centre text blank.
        if (!TextUtils.isEmpty(adTitle)) {
            titleBar.setCenterText(adTitle);
        } else {
            titleBar.setCenterText("");
        }
    }

    public final void initViews() {
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        loadingLayout = findViewById(R.id.loading_progress);
        messageText = (TextView) loadingLayout.findViewById(R.id.hint);
        loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.progress_bar);
        webView = WebViewManager.getInstance().createWebView();
        webContainer.addView(webView);
    }

    /**
     * Only sets the exit transition. finish calls it after super.finish so the animation applies
     * to this activity closing.
     */
    public final void finishWithAnimation() {
        overridePendingTransition(R.anim.sliding_in_from_left, 33751041);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        readIntentExtras();
        initTitleBar();
        initViews();
        presenter = new WebViewPresenter();
        presenter.attachView(this);
        presenter.onStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        finishWithAnimation();
    }

    @Override
    public void loadUrl(String url) {
        // Needs initViews to have run, since webView is null until then.
        webView.loadUrl(url);
    }

    /**
     * Shows the progress bar and hides the message; showEmpty does the reverse and shows the retry
     * text without progress.
     */
    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        messageText.setText(R.string.loading);
        messageText.setVisibility(View.GONE);
    }

    @Override
    public void removeWebView() {
        WebViewManager.getInstance().detachWebView(webContainer, webView);
    }

    @Override
    public void hideLoading() {
        // Hides the whole loading overlay, including its message.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public String getUrl() {
        return adUrl;
    }

    @Override
    public void showEmpty() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        messageText.setText(R.string.loading_error_retry);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setWebViewClient(WebViewClient webClient) {
        webView.setWebViewClient(webClient);
    }
}
