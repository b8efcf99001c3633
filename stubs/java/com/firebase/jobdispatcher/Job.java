package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's job description (not served by any registry). */
public class Job implements JobParameters {
    private Class<? extends JobService> service;
    private String tag;
    private boolean recurring;
    private int lifetime;
    private JobTrigger trigger;
    private boolean replaceCurrent;
    private RetryStrategy retryStrategy;
    private int[] constraints;

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    public boolean isReplaceCurrent() {
        return replaceCurrent;
    }

    public static class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        /**
         * Returns the builder's own Job unchecked, so later setters still change it; the library's
         * build validates the job and returns a new one.
         */
        public Job build() {
            return job;
        }
    }
}
