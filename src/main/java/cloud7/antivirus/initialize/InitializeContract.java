/*
 * Declares the callbacks the initialization presenter makes on its view: start, finish, then the
 * computed activation state.
 */
package cloud7.antivirus.initialize;

import cloud7.antivirus.model.ActivationState;

public class InitializeContract {

    interface InitializeView {
        void onInitStarted();

        void onInitFinished();

        void onActiveOptionCalculated(ActivationState activationState);
    }
}
