/*
 * Declares the three progress and summary callbacks a privacy summary screen receives.
 */
package cloud7.antivirus.privacymain;

import cloud7.antivirus.model.AppSummary;

public interface PrivacyMainContract {

    interface PrivacyMainView {

        void showProgress();

        void showSummary(AppSummary summary);

        void hideProgress();

    }

}
