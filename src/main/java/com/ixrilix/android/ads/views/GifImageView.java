/*
 * Plays a GifImage. setGif keeps its Movie and a start time and sets the first frame as the plain
 * image. onDraw then either lets ImageView draw that frame or draws the Movie frame for the
 * elapsed time, scaled to fit and centred. It then invalidates, so drawing repeats every frame.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

import com.ixrilix.android.ads.GifImage;

/**
 * Shows a GifImage: animated where the platform decoded a Movie, else its first frame.
 */
public class GifImageView extends ImageView {
    private Movie movie;
    private long startTime;

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * With movie null, onDraw falls back to ImageView, which now has no drawable.
     */
    public void reset() {
        movie = null;
        setImageDrawable(null);
    }

    public void setGif(GifImage gif) {
        movie = gif.getMovie();
        startTime = SystemClock.uptimeMillis();
        setImageBitmap(gif.getFrame());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero duration would also break the modulo below.
        if (movie == null || movie.duration() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Loops the animation: with duration 1000 and 2350 ms elapsed, the frame at 350 ms is
        // drawn.
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
        // Fits the whole movie: a 300×100 view and 150×100 movie give min(2, 1) = 1, then x offset
        // (300 − 150) / 2 = 75.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
