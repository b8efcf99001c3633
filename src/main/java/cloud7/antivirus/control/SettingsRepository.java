/*
 * Declares the settings, schedule, scan-state, engine and version operations, each reporting
 * through its own single-method callback interface instead of a return value. In
 * SettingsRepositoryImpl, every method except openStorePage posts its work to an AppUtils looper
 * thread and invokes the callback through AppUtils.runOnUiThread. Callers must therefore not
 * expect the result to be ready when the method returns.
 */
package cloud7.antivirus.control;

import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.AppSettings;
import cloud7.antivirus.model.FileItem;

import java.util.Date;
import java.util.List;

public interface SettingsRepository {

    void setAutoUpdateInterval(int autoUpdateMode,  AutoUpdateCallback callback);

    void fetchStoreVersion( VersionCallback callback);
    void openStorePage();

    void saveSchedule(AlarmDataModel schedule, ScheduleSizeCallback callback);
    void loadSchedule(ScheduleCallback callback);
    /**
     * The count passed to SaveCountCallback is the number returned for the saved selected files,
     * not the size of the folder stack.
     */
    void saveScanState(ScanState state, SaveCountCallback callback);


    void loadScanState(ScanStateCallback callback);

    void getEngineState(EngineStateCallback callback);

    void initScanEngine(EngineLoadCallback callback);

    void listFolder(FileItem folder, FolderCallback callback);

    void fetchInstalledVersion(VersionCallback callback);

    void setActiveProtection(boolean enabled, ActiveProtectionCallback callback);

    void loadProtectionSettings(ProtectionSettingsCallback callback);

    interface AutoUpdateCallback {
        void onInterval(int autoUpdateMode);
    }

    interface ScanStateCallback {
        void onScanState(ScanState state);
    }

     interface SaveCountCallback {
        void onSaved(int count);
    }

      interface ScheduleCallback {
        void onSchedule(AlarmDataModel model);
    }

    interface ScheduleSizeCallback {
        /**
         * dayCount is the size of the schedule's day set after it has been saved.
         */
        void onSize(int dayCount);
    }

    interface VersionCallback {
          void onVersion(String version);
      }

    interface EngineStateCallback {
        /**
         * Both values are read from UpdateManager, after the engine has first been loaded if it
         * held no signatures.
         */
        void onState(String version, Date updatedAt);
    }

    interface EngineLoadCallback {
        void onLoaded(boolean success);
    }

    interface FolderCallback {
        void onChildren(List<FileItem> children);
    }

     interface ActiveProtectionCallback {
          void onResult(boolean result);
      }

     interface ProtectionSettingsCallback {
          void onSettings(AppSettings settings);
      }
}
