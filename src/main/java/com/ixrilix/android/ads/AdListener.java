package com.ixrilix.android.ads;

/**
 * The app's listener on full-screen ads; with none set, loadFullScreenAd shows nothing.
 */
public interface AdListener {
}
