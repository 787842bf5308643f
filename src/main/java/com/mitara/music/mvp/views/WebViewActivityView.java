/*
 * Lets a caller set a WebViewClient, read and load URLs, and switch the loading, empty and removal
 * states.
 */
package com.mitara.music.mvp.views;

import android.webkit.WebViewClient;

public interface WebViewActivityView extends View{
    void showLoading();
    void hideLoading();
    void setWebViewClient(WebViewClient webViewClient);
    String getUrl();
    void loadUrl(String url);
    void showEmpty();
    void removeWebView();
}
