package com.ixrilix.android.ads;

import android.content.Context;

/**
 * Settings of the SDK: the application context and cache folders that the setup call
 * AdSetup.init keeps, and the address of an ad server of the app's own.
 */
public final class AdConfig {
    /**
     * Null until AdSetup.init runs. IntentLauncher, and a controller made with a null context,
     * both need init first.
     */
    public static Context context;
    /** Cache folder of the banner images. */
    public static String imgCachePath = "";
    /** Cache folder of the full-screen images. */
    public static String cacheDir = "";
    /** Cache folder of the videos. */
    public static String videoDir = "";
    /** Ad server of the app's own; empty for the SDK's ad server. */
    public static String customServerUrl = "";
}
