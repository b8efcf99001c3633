/*
 * Lists the result callbacks the presenter side delivers, such as loaded scan state, folder
 * listings, schedules and loading or update progress. MainPagerFragment receives them and routes
 * each one to a tab fragment.
 */
package cloud7.antivirus.main;

import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;

import java.util.List;

public class ScanCallbacks {
    interface ScanListener {
        void onScanStateLoaded(ScanState state);

        void onFolderListed(List<FileItem> children);

        void onScheduleLoaded(AlarmDataModel schedule);

        void onScheduleSaved(int dayCount);

        void showLoading();

        void onScanStateSaved(int count);

        void hideLoading();

        void showUpdateProgress();

        void hideUpdateProgress();
    }
}
