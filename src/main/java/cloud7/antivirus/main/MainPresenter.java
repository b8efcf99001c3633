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

/**
 * Presenter that passes save and load requests to the SettingsRepository and hands each result to
 * the scan listener.
 */
public class MainPresenter {
    private static final String TAG = MainPresenter.class.getSimpleName();

    private SettingsRepository interactor;
    private ScanCallbacks.ScanListener view;

    public MainPresenter(SettingsRepository interactor, ScanCallbacks.ScanListener view) {
        this.interactor = interactor;
        this.view = view;
    }

    /**
     * Every request here keeps one order: onScanFinished before the call, then the result, then
     * onScanCancelled once the callback has delivered it.
     */
    public void updateApp(AlarmDataModel model) {
        view.onScanFinished();
        interactor.saveSchedule(model, new SettingsRepository.ScheduleSizeCallback() {
            @Override
            public void onSize(int size) {
                view.onScanProgress(size);
                view.onScanCancelled();
            }
        });
    }

    public void loadApps() {
        view.onScanFinished();
        interactor.loadSchedule(new SettingsRepository.ScheduleCallback() {
            @Override
            public void onSchedule(AlarmDataModel model) {
                view.onScanStatusChanged(model);
                view.onScanCancelled();
            }
        });
    }

    /**
     * Shows update progress, then starts the download from a runnable posted to
     * AppUtils.uiLooperThread rather than in the caller.
     */
    public void scanDevice() {
        view.showUpdateProgress();
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().downloadUpdates(new UpdateListener() {
                    @Override
                    public void onProgress(String name, int progress, int total) {
                    }

                    @Override
                    public void onFinished(Exception error) {
                        // When the download fails, update from the local directory instead
                        UpdateManager.getInstance().updateFromPath(AVApplication.getEnginePath());
                        // onFinished runs on whatever thread UpdateManager reports from, so the view
                        // is touched only through runOnUiThread. This runs after the directory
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

    public void loadPermissionGroup(FileItem item) {
        view.onScanFinished();
        interactor.listFolder(item, new SettingsRepository.FolderCallback() {
            @Override
            public void onChildren(List<FileItem> children) {
                view.onScanResultsLoaded(children);
                view.onScanCancelled();
            }
        });
    }

    public void setAppStatus(ScanState report) {
        view.onScanFinished();
        interactor.saveScanState(report, new SettingsRepository.SaveCountCallback() {
            @Override
            public void onSaved(int progress) {
                view.onReportIndexChanged(progress);
                view.onScanCancelled();
            }
        });
    }

    public void loadAppInfo() {
        view.onScanFinished();
        interactor.loadScanState(new SettingsRepository.ScanStateCallback() {
            @Override
            public void onScanState(ScanState report) {
                view.onScanOptionsChanged(report);
                view.onScanCancelled();
            }
        });
    }
}
