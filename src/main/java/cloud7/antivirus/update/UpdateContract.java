/*
 * Calls UpdatePresenter makes on the update screen: version and definition details, update outcome
 * and per-section progress.
 */
package cloud7.antivirus.update;

import java.util.Date;

public interface UpdateContract {

    interface UpdateView {

        void showLatestAppVersion(String version);

        void showInstalledAppVersion(String version);

        void showDefinitionInfo(String version, Date date);

        void onDefinitionsUpdated(boolean updated);

        void showProgress(int section);

        void hideProgress(int section);
    }
}
