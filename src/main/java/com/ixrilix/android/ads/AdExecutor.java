package com.ixrilix.android.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a loader on a thread of its own, then its callback with the result on the main thread.
 */
public final class AdExecutor {

    public static void execute(final MaterialLoader loader, final ViewCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread; there is no pool.
        new Thread(() -> {
            Object result = loader.load();
            // display always runs on the main looper, and also gets null when the load failed.
            mainHandler.post(() -> callback.display(result));
        }).start();
    }
}
