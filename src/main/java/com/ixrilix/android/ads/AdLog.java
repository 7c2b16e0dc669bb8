package com.ixrilix.android.ads;

import android.util.Log;

/**
 * The SDK's logs: the static log of its progress, and the controllers' step trace (debug).
 */
public final class AdLog {

    public static void log(String text) {
        Log.i("IxriLixAd", text);
    }

    public static String currentTime() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return AdUtils.formatDate("yyyy-MM-dd HH:mm:ss");
    }

    public final void debug(String text) {
        Log.d("IxriLixTrace", text);
    }
}
