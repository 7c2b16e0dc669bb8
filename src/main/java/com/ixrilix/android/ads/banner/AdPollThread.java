package com.ixrilix.android.ads.banner;

/**
 * Runs a controller's track loop (runTrackTasks) until the controller or this thread is stopped.
 */
final class AdPollThread extends Thread {
    volatile boolean stopped;
    private final AdRequestBase owner;

    AdPollThread(AdRequestBase owner) {
        this.owner = owner;
        // Daemon, so this loop never keeps the process alive. stopped is volatile so a stop from
        // another thread is seen.
        setDaemon(true);
    }

    @Override
    public final void run() {
        owner.runTrackTasks(this);
    }
}
