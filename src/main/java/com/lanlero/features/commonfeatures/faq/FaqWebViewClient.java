/*
 * Keeps every link the FAQ page opens inside the same WebView by loading the requested URL there
 * and returning true to report the navigation as handled.
 */
package com.lanlero.features.commonfeatures.faq;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class FaqWebViewClient extends WebViewClient {
    FaqWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (webView != null) {
            webView.loadUrl(String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null));
        }
        return true;
    }
}
