/*
 * Carries settings requests from the settings view to a SettingsRepository, bracketing each in
 * showLoading and hideLoading. Loading reports the settings back through showSettings; the three
 * changes report nothing beyond ending the loading state.
 */
package cloud7.antivirus.settings;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.control.SettingsRepository;
import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.model.AppSettings;

public class SettingsPresenter {

    private static final String TAG = SettingsPresenter.class.getSimpleName();

    private final SettingsRepository repository;
    private final SettingsContract.SettingsView view;

    public SettingsPresenter(SettingsRepository repository, SettingsContract.SettingsView view) {
        this.repository = repository;
        this.view = view;
    }

    public void loadSettings() {
        view.showLoading();

        repository.loadProtectionSettings(new SettingsRepository.ProtectionSettingsCallback() {
            @Override
            public void onSettings(AppSettings appSettings) {
                // Settings are shown before loading ends, so the view has its values when
                // hideLoading runs.
                view.showSettings(appSettings);
                view.hideLoading();
            }
        });
    }

    public void setApEnabled(boolean enabled) {
        view.showLoading();

        // The repository's result is not passed on; the view only leaves its loading state.
        repository.setActiveProtection(enabled, new SettingsRepository.ActiveProtectionCallback() {
            @Override
            public void onResult(boolean result) {
                view.hideLoading();
            }
        });
    }

    public void setUpdateMode(int updateMode) {
        view.showLoading();

        repository.setAutoUpdateInterval(updateMode, new SettingsRepository.AutoUpdateCallback() {
            @Override
            public void onInterval(int autoUpdateMode) {
                view.hideLoading();
            }
        });
    }

    public void resetIgnoredList() {
        view.showLoading();

        // Builds a new ThreatRepository on the application context for each reset; hideLoading
        // follows as soon as resetPendingThreats returns, without any callback.
        ThreatRepository threatRepository = new ThreatRepository(AVApplication.getContext());
        threatRepository.resetPendingThreats();
        view.hideLoading();
    }

}
