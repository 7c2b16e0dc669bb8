package com.ixrilix.android.ads;

/**
 * The app's listener on video ads; with none set, showVideo shows nothing.
 */
public interface AdRequestHolder {
}
