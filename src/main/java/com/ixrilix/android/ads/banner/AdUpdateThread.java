package com.ixrilix.android.ads.banner;

/**
 * Runs a controller's ad loop (runAdTasks) until the controller or this thread is stopped.
 */
final class AdUpdateThread extends Thread {
    volatile boolean stopped;
    private final AdRequestBase owner;

    AdUpdateThread(AdRequestBase owner) {
        this.owner = owner;
        // Daemon, so this loop never keeps the process alive. stopped is volatile so a stop from
        // another thread is seen.
        setDaemon(true);
    }

    @Override
    public final void run() {
        owner.runAdTasks(this);
    }
}
