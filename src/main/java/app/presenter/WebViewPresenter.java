/*
 * Drives a web view screen over its lifecycle. onStart installs a WebViewClient that keeps link
 * navigation inside the same WebView and toggles the loading indicator as pages start and finish.
 * It then loads the view's URL, or shows the empty state when there is none. onStop removes the
 * web view.
 */
package app.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitara.music.mvp.views.WebViewActivityView;

public class WebViewPresenter extends BasePresenter<WebViewActivityView> {

    @Override
    public void onStart() {
        super.onStart();
        getView().showLoading();
        // The client is set before loadUrl so that the first page's start and finish callbacks
        // reach it.
        getView().setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getView().hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getView().showLoading();
                super.onPageStarted(view, url, favicon);
            }
        });


        // A null or empty URL shows the empty state instead of loading anything.
        if (!TextUtils.isEmpty(getView().getUrl())) {
            getView().loadUrl(getView().getUrl());
        } else {
            getView().showEmpty();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getView().removeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
