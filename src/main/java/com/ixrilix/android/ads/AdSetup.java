package com.ixrilix.android.ads;

import android.content.Context;

import java.io.File;

/**
 * The SDK's setup, which the app calls in its configuration code.
 */
public final class AdSetup {

    /** The ad server's refresh time is taken. */
    public static void useServerRefreshTime() {
        AdDeviceInfo.fixedRefresh = false;
    }

    /** Every entry animation may be used. */
    public static void allowAllAnimations() {
        AdDeviceInfo.animationMask = 0;
    }

    /** Ads come from the SDK's ad server. */
    public static void useSdkAdServer() {
        AdConfig.customServerUrl = "";
    }

    /** Until the ad server asks otherwise, ads refresh after the default time. */
    public static void useDefaultRefreshTime() {
        // Copies the value, so a later change to defaultRefreshTime does not reach refreshTime.
        AdDeviceInfo.refreshTime = AdDeviceInfo.defaultRefreshTime;
    }

    /** A refresh time of 0 from the ad server stops the refresh. */
    public static void stopRefreshAtZero() {
        AdDeviceInfo.noRefreshTime = 0;
    }

    /** Keeps the application context and puts the SDK's caches in its cache folder. */
    public static void init(Context context) {
        // The application context outlives any activity, so keeping it in a static field holds no
        // activity alive.
        AdConfig.context = context.getApplicationContext();
        // All three caches sit under the app's cache directory, which the system may clear when
        // storage runs low.
        File cache = context.getCacheDir();
        AdConfig.imgCachePath = new File(cache, "ixrilixBN").getAbsolutePath();
        AdConfig.cacheDir = new File(cache, "ixrilixFS").getAbsolutePath();
        AdConfig.videoDir = new File(cache, "ixrilixVideo").getAbsolutePath();
    }
}
