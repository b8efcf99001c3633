package cloud7.antivirus.main;

import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;

import java.util.List;

public class ScanCallbacks {
    /**
     * Package-private callbacks, reached through MainView. MainPagerFragment relays each one to
     * the tabs it picks.
     */
    interface ScanListener {
        void onScanOptionsChanged(ScanState options);

        void onScanResultsLoaded(List<FileItem> scanResults);

        void onScanStatusChanged(AlarmDataModel status);

        void onScanProgress(int progress);

        void onScanFinished();

        void onReportIndexChanged(int index);

        void onScanCancelled();

        void showUpdateProgress();

        void hideUpdateProgress();
    }
}
