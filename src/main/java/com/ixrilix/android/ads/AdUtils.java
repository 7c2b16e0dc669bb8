package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Helpers of the SDK: text, times, the cache files' age, quiet closing, track lists, images and
 * the network state.
 */
public final class AdUtils {
    /** Cached material is kept this long after it was downloaded. */
    private static final long CACHE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * A null part is appended as the text "null".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts)
            builder.append(part);
        return builder.toString();
    }

    public static String formatDate(String pattern) {
        // A new SimpleDateFormat is made on each call, because SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * A cache file's name starts with the time of its download (yyyyMMddHHmmss). It is expired when
     * that is longer ago than the cache keeps material, or when the name holds no such time.
     */
    public static boolean isExpired(String fileName) {
        try {
            // A name shorter than 14 characters makes substring throw, so it counts as expired.
            // CACHE_MILLIS is 604,800,000 ms, so a file from eight days ago is expired.
            Date written = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(fileName.substring(0, 14));
            return System.currentTimeMillis() - written.getTime() > CACHE_MILLIS;
        } catch (Exception e) {
            // A null name or an unparsable time also lands here and counts as expired.
            return true;
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // A failed close is swallowed, and the caller gets no signal.
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Replaces the list's content with the URLs of urls, which are separated by white space.
     */
    public static void splitToList(String urls, LinkedList list) {
        list.clear();
        // Trimming first stops leading space from giving an empty item. For example, " a  b "
        // gives [a, b].
        for (String url : urls.trim().split("\\s+")) {
            // Splitting an empty string yields one empty item, which this test drops.
            if (url.length() > 0)
                list.add(url);
        }
    }

    public static Bitmap decodeBitmap(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Null means no network is active. Only a connected network counts, not one still
        // connecting.
        return info != null && info.isConnected();
    }
}
