/*
 * Defines the two sides of the main screen. Presenter holds the requests that tab fragments make,
 * such as saving schedules, listing folders, switching tabs and toggling protection. MainView adds
 * protection-state and back-press hooks to the scan result callbacks that each tab receives.
 */
package cloud7.antivirus.main;

import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ProtectionState;

public interface MainContracts {

    interface Presenter {
        void saveSchedule(AlarmDataModel schedule);

        void listFolder(FileItem folder);

        void selectTab(int number);

        void saveScanState(ScanState state);

        void loadSchedule();

        void updateEngine();

        void loadScanState();

        void toggleProtection();

        ProtectionState getProtectionState();
    }

    interface MainView extends ScanCallbacks.ScanListener {
        void onProtectionStateChanged(ProtectionState state);

        boolean handlesBackPress();
    }
}
