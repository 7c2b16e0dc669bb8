package com.ixrilix.android.ads.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an HTML5 ad and tells its callback once the page has loaded.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
    }

    /**
     * A null callback is allowed; the page then loads without telling anyone.
     */
    public void load(String url, final ViewHelperCallback callback) {
        // The client is set before loadUrl, so the finish of this very load reaches the callback.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                if (callback != null)
                    callback.onShown();
            }
        });
        loadUrl(url);
    }
}
