/*
 * Creates and resets WebViews through a lazily created singleton. createWebView builds a view on
 * the application context with JavaScript and DOM storage enabled, caching off and zoom off.
 * detachWebView removes a view from its parent, then clears its clients, cache and history and
 * reapplies a fuller set of settings.
 */
package app.music.util;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mitara.music.SmartisanApplication;

public class WebViewManager {

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance. The
     * second null check under the class lock keeps two threads from each creating one.
     */
    public static volatile WebViewManager sWebViewManager;

    public WebViewManager() {

    }

    public static WebViewManager getInstance() {
        if (sWebViewManager == null) {
            synchronized (WebViewManager.class) {
                if (sWebViewManager == null) {
                    sWebViewManager = new WebViewManager();
                }
            }
        }
        return sWebViewManager;
    }



    @SuppressWarnings("deprecation")
    public WebView createWebView() {
        Context context = SmartisanApplication.getApplication();
        // The application context means the view holds no reference to an activity.
        WebView webView = new WebView(context.getApplicationContext());
        // Fills its parent in both directions when the parent is a LinearLayout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(param);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setAppCacheEnabled(false);
        setting.setSupportZoom(false);
        setting.setUseWideViewPort(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDomStorageEnabled(true);
        return webView;
    }

    /**
     * Stops loading, drops both clients, clears cache (disk files too, since true is passed) and
     * back history. It then reapplies the createWebView settings plus zoom controls off, normal
     * layout, no overview mode, a fixed user agent, UTF-8 default encoding and a default font size
     * of 16. A reset view therefore carries settings that a freshly created one lacks.
     */
    public void resetWebView(WebView webView) {
        webView.loadUrl("");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings()
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUserAgentString("android_client");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultFontSize(16);
    }

    public void detachWebView(ViewGroup parent, WebView webView) {
        // The view is removed from the hierarchy first and reset while detached.
        parent.removeView(webView);
        resetWebView(webView);
    }
}
