/*
 * Answers false for every URL, so each link that a WebView using this client follows loads in that
 * same WebView. The activity given to the constructor is only stored.
 */
package com.gauravk.bubblebarsample.fragment;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that a screen's WebView opens inside that WebView instead of a browser.
 */
public class WebViewClientImpl extends WebViewClient {

    private Activity activity;

    public WebViewClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the WebView load the link itself.
        return false;
    }
}
