package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (scheduling through Google Play services, not served by
 * any registry): what a driver must do for the dispatcher.
 */
public interface Driver {
    /**
     * Returns nothing here; JobDispatcher's Driver returns a result code.
     */
    void schedule(Job job);

    void cancel(String tag);
}
