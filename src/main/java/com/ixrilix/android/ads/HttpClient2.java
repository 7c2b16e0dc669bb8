package com.ixrilix.android.ads;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's HTTP requests: the ad request (POST), material downloads and tracks (GET).
 */
public final class HttpClient2 {
    /**
     * The timeout applies separately to connecting and to each read. A slow body can therefore
     * take longer than 10 s in total.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /** The body of a GET of url; null when it cannot be had. */
    public static InputStream openStream(String url) {
        try {
            // Failures are logged and returned as null; callers must check for null before
            // reading.
            return connect(url).getInputStream();
        } catch (IOException e) {
            Log.e("IxriLixError", AdUtils.concat("Failed to open ", url, ", err = ", e));
            return null;
        }
    }

    /** Posts the form parameters params to url and returns the response body. */
    public static InputStream post(String url, String params) throws IOException {
        HttpURLConnection connection = connect(url);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        try {
            // The body is sent as UTF-8. params must already be form-encoded.
            out.write(params.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // An HTTP error status (400 and above) makes getInputStream throw IOException to the
        // caller.
        return connection.getInputStream();
    }

    /** Sends a track; fails unless the server answers 200. */
    public static void sendTrack(String url) throws IOException {
        HttpURLConnection connection = connect(url);
        // getResponseCode performs the GET. The body is never read.
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException(AdUtils.concat("HTTP ", code, " from ", url));
    }

    public static void closeStream(InputStream in) {
        AdUtils.closeStream(in);
    }

    private static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }
}
