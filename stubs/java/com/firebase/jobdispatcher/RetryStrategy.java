package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's retry strategy (not served by any registry). */
public class RetryStrategy {
    /**
     * Holds no policy or backoff times here, unlike the library's exponential default.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();
}
