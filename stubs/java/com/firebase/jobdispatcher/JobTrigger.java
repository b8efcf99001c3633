package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's trigger (not served by any registry): a run window in seconds. */
public class JobTrigger {
    private final int windowStart;
    private final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /**
     * No end getter here; the library's execution-window trigger also gives getWindowEnd.
     */
    public int getWindowStart() {
        return windowStart;
    }
}
