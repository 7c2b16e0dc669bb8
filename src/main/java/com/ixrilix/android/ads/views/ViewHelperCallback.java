package com.ixrilix.android.ads.views;

/**
 * Told when an ad's material is on the screen.
 */
public interface ViewHelperCallback {
    /**
     * AdWebView calls it from onPageFinished, once for each finished page.
     */
    void onShown();
}
