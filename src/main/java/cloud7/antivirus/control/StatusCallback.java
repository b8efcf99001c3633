/*
 * Contract for an asynchronous activation check that reports an ActivationState to a
 * StatusListener.
 */
package cloud7.antivirus.control;

import cloud7.antivirus.model.ActivationState;

public interface StatusCallback {
    void checkStatus(StatusCallback.StatusListener callback);
    interface StatusListener {
        void onStatus(ActivationState state);
    }
}
