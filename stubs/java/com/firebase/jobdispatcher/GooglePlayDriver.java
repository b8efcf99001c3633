package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services driver of Firebase JobDispatcher: it keeps the scheduled
 * jobs by tag in this process; whatever plays the scheduler's part reads them with getScheduled
 * and starts the job's service.
 */
public class GooglePlayDriver implements Driver {
    private static final Map<String, Job> scheduled = new HashMap<>();

    /**
     * Ignores the context; the library's driver uses it to hand jobs to Google Play services.
     */
    public GooglePlayDriver(Context context) {
    }

    public static synchronized Job getScheduled(String tag) {
        return scheduled.get(tag);
    }

    @Override
    public synchronized void schedule(Job job) {
        if (job.isReplaceCurrent() || !scheduled.containsKey(job.getTag())) {
            scheduled.put(job.getTag(), job);
        }
    }

    @Override
    public synchronized void cancel(String tag) {
        scheduled.remove(tag);
    }
}
