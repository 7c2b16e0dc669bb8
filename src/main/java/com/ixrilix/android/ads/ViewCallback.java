package com.ixrilix.android.ads;

/**
 * Shows what a MaterialLoader loaded; runs on the main thread.
 */
public interface ViewCallback {
    /**
     * result is null when the load failed, so implementations must check it.
     */
    void display(Object result);
}
