package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

/**
 * A GIF decoded by the platform: its first frame, and its animation where the platform's Movie can
 * play it.
 */
public final class GifImage {
    private final Bitmap frame;
    private final Movie movie;

    private GifImage(Bitmap frame, Movie movie) {
        this.frame = frame;
        this.movie = movie;
    }

    /** Null when the data is no image. */
    public static GifImage decode(byte[] data) {
        // The first frame decides whether the data is an image at all.
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null)
            return null;
        // Movie.decodeByteArray gives null for data it cannot play, so getMovie can be null while
        // getFrame is not.
        return new GifImage(frame, Movie.decodeByteArray(data, 0, data.length));
    }

    public int getWidth() {
        return frame.getWidth();
    }

    public int getHeight() {
        return frame.getHeight();
    }

    public Bitmap getFrame() {
        return frame;
    }

    /** Null where the platform cannot animate the GIF. */
    public Movie getMovie() {
        return movie;
    }
}
