package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's job parameters (not served by any registry). */
public interface JobParameters {
    /**
     * Only the tag here; the library's interface also gives service, trigger, extras and more.
     */
    String getTag();
}
