package com.ixrilix.android.ads;

/**
 * Loads an ad's material off the main thread; AdExecutor hands the result to a ViewCallback.
 */
public interface MaterialLoader {
    /**
     * Runs on a worker thread; null signals a failed load to the ViewCallback.
     */
    Object load();
}
