/*
 * Callbacks the settings presenter drives: loading on and off, and showing loaded AppSettings.
 */
package cloud7.antivirus.settings;

import cloud7.antivirus.model.AppSettings;

public interface SettingsContract {

    interface SettingsView {

        void showLoading();

        void showSettings(AppSettings appSettings);

        void hideLoading();
    }
}
