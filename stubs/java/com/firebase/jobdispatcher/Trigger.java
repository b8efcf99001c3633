package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's trigger factory (not served by any registry). */
public class Trigger {
    /**
     * Checks nothing here; the library rejects a negative start or an end before the start.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
