/*
 * Turns update screen requests into SettingsRepository calls and reports results to the view. It
 * shows progress for section 1 during definition work and for section 2 during app version work.
 */
package cloud7.antivirus.update;

import cloud7.antivirus.control.SettingsRepository;

import java.util.Date;

public class UpdatePresenter {

    private final SettingsRepository repository;
    private final UpdateContract.UpdateView view;

    public UpdatePresenter(SettingsRepository repository, UpdateContract.UpdateView view) {
        this.repository = repository;
        this.view = view;
    }

    public void loadLatestAppVersion() {
        // Both app version loads use section 2, so whichever answers first hides the bar while the
        // other may still be running.
        view.showProgress(2);

        repository.fetchStoreVersion(new SettingsRepository.VersionCallback() {
            @Override
            public void onVersion(String version) {
                view.showLatestAppVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void loadInstalledAppVersion() {
        view.showProgress(2);

        repository.fetchInstalledVersion(new SettingsRepository.VersionCallback() {
            @Override
            public void onVersion(String version) {
                view.showInstalledAppVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void installUpdate() {
        // Opening the store page shows no progress and reports nothing back.
        repository.openStorePage();
    }

    public void downloadDefinitions() {
        // Progress 1 is not hidden here; only the view's onDefinitionsUpdated handling receives
        // the outcome.
        view.showProgress(1);

        repository.initScanEngine(new SettingsRepository.EngineLoadCallback() {
            @Override
            public void onLoaded(boolean loaded) {
                view.onDefinitionsUpdated(loaded);
            }
        });
    }

    public void loadDefinitionInfo() {
        view.showProgress(1);

        // Progress 1 ends only after the view has the new version and date.
        repository.getEngineState(new SettingsRepository.EngineStateCallback() {
            @Override
            public void onState(String version, Date date) {
                view.showDefinitionInfo(version, date);
                view.hideProgress(1);
            }
        });
    }
}
