/*
 * Connects a SettingsRepository to a scan view. Each schedule, folder and scan-state request shows
 * the loading indicator, passes an anonymous callback to the repository, and in that callback
 * forwards the result to the view before hiding the indicator. The engine update works
 * differently: it shows update progress, posts the download to AppUtils.uiLooperThread, and when
 * the UpdateManager singleton reports that it has finished, applies the update from
 * AVApplication.getEnginePath() and hides the progress on the UI thread. The presenter holds only
 * the repository and the view given to its constructor, and nothing here tracks requests that
 * overlap.
 */
package cloud7.antivirus.main;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.control.SettingsRepository;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.archive.UpdateListener;
import cloud7.archive.UpdateManager;

import java.util.List;

public class MainPresenter {
    private static final String TAG = MainPresenter.class.getSimpleName();

    /**
     * The repository does the storage and listing work. Results come back only through the
     * callbacks passed into it.
     */
    private SettingsRepository interactor;
    private ScanCallbacks.ScanListener view;

    public MainPresenter(SettingsRepository interactor, ScanCallbacks.ScanListener view) {
        this.interactor = interactor;
        this.view = view;
    }

    /**
     * Every request here keeps one order: showLoading before the call, then the result, then
     * hideLoading once the callback has delivered it.
     */
    public void saveSchedule(AlarmDataModel schedule) {
        view.showLoading();
        // The day count from the repository reaches the view unchanged.
        interactor.saveSchedule(schedule, new SettingsRepository.ScheduleSizeCallback() {
            @Override
            public void onSize(int dayCount) {
                view.onScheduleSaved(dayCount);
                view.hideLoading();
            }
        });
    }

    public void loadSchedule() {
        view.showLoading();
        interactor.loadSchedule(new SettingsRepository.ScheduleCallback() {
            @Override
            public void onSchedule(AlarmDataModel schedule) {
                view.onScheduleLoaded(schedule);
                view.hideLoading();
            }
        });
    }

    public void updateEngine() {
        // The progress is shown on the caller's thread at once, but the download starts only when
        // uiLooperThread runs the posted Runnable.
        view.showUpdateProgress();
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().downloadUpdates(new UpdateListener() {
                    @Override
                    public void onProgress(String fileName, int bytesDownloaded, int totalBytes) {
                    }

                    // The error argument is never read, so updateFromPath runs whether the
                    // download succeeded or threw.
                    @Override
                    public void onFinished(Exception error) {
                        // When the download fails, update from the local directory instead
                        UpdateManager.getInstance().updateFromPath(AVApplication.getEnginePath());
                        // onFinished runs on whatever thread UpdateManager reports from, so the
                        // view is touched only through runOnUiThread. This runs after the directory
                        // update has returned.
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.hideUpdateProgress();
                            }
                        });
                    }
                });
            }
        });
    }

    public void listFolder(FileItem folder) {
        view.showLoading();
        interactor.listFolder(folder, new SettingsRepository.FolderCallback() {
            @Override
            public void onChildren(List<FileItem> children) {
                // The child list is handed over exactly as the repository produced it. No
                // filtering or sorting happens here.
                view.onFolderListed(children);
                view.hideLoading();
            }
        });
    }

    public void saveScanState(ScanState state) {
        view.showLoading();
        interactor.saveScanState(state, new SettingsRepository.SaveCountCallback() {
            @Override
            public void onSaved(int count) {
                // The count from SaveCountCallback goes to the view without any check, including
                // zero.
                view.onScanStateSaved(count);
                view.hideLoading();
            }
        });
    }

    public void loadScanState() {
        view.showLoading();
        interactor.loadScanState(new SettingsRepository.ScanStateCallback() {
            @Override
            public void onScanState(ScanState state) {
                // The state from the repository is passed through as is. This presenter never
                // inspects it.
                view.onScanStateLoaded(state);
                view.hideLoading();
            }
        });
    }
}
