package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher (not served by any registry): hands jobs to its driver. */
public class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        driver.cancel(tag);
        // Always 0 here; the library returns the driver's cancel result.
        return 0;
    }
}
