package com.ixrilix.android.ads;

/**
 * The app's listener on its ads; it is asked before an ad sends an SMS.
 */
public interface AdLogger {
    boolean allowSms();
}
