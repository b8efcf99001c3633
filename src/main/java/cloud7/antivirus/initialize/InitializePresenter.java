/*
 * Drives the startup view from an activation status source. start tells the view initialization
 * has begun and asks the source for its status. On the answer it calls onInitFinished and then
 * onActiveOptionCalculated with the resulting state.
 */
package cloud7.antivirus.initialize;

import cloud7.antivirus.control.StatusCallback;
import cloud7.antivirus.model.ActivationState;

public class InitializePresenter {

    InitializeContract.InitializeView view;
    StatusCallback optionsSource;

    public InitializePresenter(InitializeContract.InitializeView view, StatusCallback optionsSource) {
        this.view = view;
        this.optionsSource = optionsSource;
    }

    public void start() {
        view.onInitStarted();
        optionsSource.checkStatus(new StatusCallback.StatusListener() {
            @Override
            public void onStatus(ActivationState activationState) {
                view.onInitFinished();
                view.onActiveOptionCalculated(activationState);
            }
        });
    }
}
