/*
 * Loads the app risk summary for a PrivacyMainView: load shows progress and asks the repository
 * for the summary; the callback then hides progress before handing the summary to the view.
 */
package cloud7.antivirus.privacymain;

import cloud7.antivirus.control.AppRepository;
import cloud7.antivirus.model.AppSummary;

public class PrivacyMainPresenter {

    PrivacyMainContract.PrivacyMainView view;
    AppRepository repository;

    public PrivacyMainPresenter(PrivacyMainContract.PrivacyMainView view, AppRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void load() {
        view.showProgress();

        repository.getSummary(new AppRepository.SummaryCallback() {
            @Override
            public void onSummary(AppSummary summary) {
                view.hideProgress();
                view.showSummary(summary);
            }
        });
    }
}
