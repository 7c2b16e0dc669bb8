package com.ixrilix.android.ads;

import android.net.Uri;
import android.os.Build;

/**
 * The refresh settings and the request parameters that describe this device and ad space.
 */
public final class AdDeviceInfo {
    /** Seconds until the next ad, as the ad server last asked. */
    public static int refreshTime = 30;
    /** A refresh time with which no further ad is fetched. */
    public static int noRefreshTime = 0;
    /**
     * defaultRefreshTime is the value that AdSetup.useDefaultRefreshTime copies into refreshTime.
     */
    public static int minRefreshTime = 20;
    public static int defaultRefreshTime = 30;
    /** When set, the ad server's refresh time is not taken. */
    public static boolean fixedRefresh = false;
    /** Bit mask of the entry animations that may be used; 0 for all. */
    static int animationMask = 0;
    /** The ad space of the last AdView made. */
    public static String adSpaceId = "";

    public static String getDeviceParams() {
        return params("banner");
    }

    /**
     * Returns the full-screen request parameters, not a user-agent header.
     */
    public static String getUserAgent() {
        return params("fullscreen");
    }

    public static String getVideoParams() {
        return params("video");
    }

    /**
     * The three request kinds differ only in type. For example:
     * sid=s1&type=video&os=android&osv=...&model=.... adSpaceId comes from the last AdView made.
     */
    private static String params(String type) {
        return AdUtils.concat("sid=", Uri.encode(adSpaceId), "&type=", type, "&os=android&osv=",
                Uri.encode(Build.VERSION.RELEASE), "&model=", Uri.encode(Build.MODEL));
    }

    /**
     * Any non-empty text counts as the app's own server.
     */
    public static boolean hasCustomServer() {
        return AdConfig.customServerUrl.length() > 0;
    }

    public static int getAnimationMask() {
        return animationMask;
    }
}
