/*
 * Performs virus scans as a started service: onStartCommand filters each intent and queues the
 * work on AppUtils.scanLooperThread, so scans run one after another on that worker. Full and
 * custom scans first gather APK paths and files into lists, then check each against
 * UpdateManager's signatures, posting a ScanProgressRecord after every item and ending with an
 * interrupted or completed record sent from the UI thread. Real-time scans post no progress, leave
 * the scanning flag alone and open AlertDialogActivity only for threats ReportDbHelper does not
 * already hold as pending. The static scanning flag backs isScanning; interrupted is checked by
 * the worker between items.
 */
package cloud7.antivirus.scanner;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BusProvider;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.database.ReportDbHelper;
import cloud7.antivirus.database.ScanStateDbHelper;
import cloud7.antivirus.info.ScanStartedRecord;
import cloud7.antivirus.info.ScanCompletedRecord;
import cloud7.antivirus.info.ScanInterruptedRecord;
import cloud7.antivirus.info.ScanProgressRecord;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.realtime.AlertDialogActivity;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.archive.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scans. scan_type 0 (scheduled) and 1 (on demand) cover the installed apps and external
 * storage, 2 (real time) one package (scan_data_type "app") or one path, 3 (custom) the selection
 * the file tab saved. service_action 1 interrupts the running scan. Progress goes out on the bus;
 * the report is saved before the final record.
 */
public class ScanningService extends Service {
    /**
     * Set in onStartCommand and cleared only on the UI thread after a full or custom scan's final
     * record; volatile so isScanning sees the latest value from any thread.
     */
    private static volatile boolean scanning;
    /**
     * Written on the main thread by an interrupt request and read by the scan worker between
     * items; volatile so the worker sees the write without locking.
     */
    private volatile boolean interrupted;

    public static boolean isScanning() {
        return scanning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Without an intent there is nothing to scan.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // An interrupt request only sets the flag and queues nothing; the running loop stops
        // before its next item.
        if (intent.getIntExtra("service_action", 0) == 1) {
            interrupted = true;
            return START_NOT_STICKY;
        }

        // A missing scan_type defaults to 1, an on-demand scan.
        final int scanType = intent.getIntExtra("scan_type", 1);
        // Real-time scans skip the busy check, the flag and the started record, so they can be
        // queued while a full scan runs; they then wait behind it on the same worker.
        if (scanType != 2) {
            if (scanning) {
                return START_NOT_STICKY;
            }
            scanning = true;
            // Cleared before the work is queued, so an interrupt left from the previous scan does
            // not stop this one at once.
            interrupted = false;
            BusProvider.post(new ScanStartedRecord());
        }

        // Everything below runs on the scan worker, so onStartCommand returns quickly on the main
        // thread.
        AppUtils.scanLooperThread.post(new Runnable() {
            @Override
            public void run() {
                // Signatures are loaded from the engine path on the first scan that finds none
                // loaded.
                if (!UpdateManager.getInstance().hasSignatures()) {
                    UpdateManager.getInstance().updateFromPath(AVApplication.getEnginePath());
                }
                if (scanType == 2) {
                    scanRealTime(intent.getStringExtra("scan_data"), "app".equals(intent.getStringExtra("scan_data_type")));
                } else {
                    scan(scanType);
                }
                // Releases a wake lock only when the intent came through WakefulBroadcastReceiver;
                // for any other intent it does nothing.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                // stopSelf with this startId leaves the service running if a newer start command
                // has arrived since.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /** Package name by APK path, for the user's installed apps. */
    private Map<String, String> installedApps() {
        Map<String, String> apps = new LinkedHashMap<>();
        // Only non-system apps with an APK path are kept, keyed by sourceDir so a custom
        // selection's path can look up the package name.
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.sourceDir != null) {
                apps.put(info.sourceDir, info.packageName);
            }
        }
        return apps;
    }

    /**
     * Depth-first walk: a directory adds every regular file below it, a single file adds itself,
     * and a path that cannot be listed or does not exist adds nothing.
     */
    private static void collectFiles(File file, List<File> files) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collectFiles(child, files);
            }
        } else if (file.isFile()) {
            files.add(file);
        }
    }

    private void scan(int scanType) {
        long start = System.currentTimeMillis();
        Map<String, String> apps = installedApps();
        Map<String, String> appTargets = new LinkedHashMap<>();
        List<File> files = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory();
        // Recorded in the report as the scanned location; a custom scan stores an empty path
        // because its targets are mixed.
        String scanPath = storage.getAbsolutePath();

        if (scanType == 3) {
            scanPath = "";
            for (FileItem item : ScanStateDbHelper.getInstance(this).loadSelectedFiles()) {
                // ROOT_DIR selects all of external storage plus every app, and APPS_DIR the apps
                // alone; neither is opened as a real path.
                if ("ROOT_DIR".equals(item.getPath())) {
                    collectFiles(storage, files);
                    appTargets.putAll(apps);
                } else if ("APPS_DIR".equals(item.getPath())) {
                    appTargets.putAll(apps);
                } else if (item.isInstalledApp()) {
                    // An app that is no longer installed maps to a null package name but is still
                    // scanned by its path.
                    appTargets.put(item.getPath(), apps.get(item.getPath()));
                } else {
                    collectFiles(new File(item.getPath()), files);
                }
            }
        } else {
            appTargets.putAll(apps);
            collectFiles(storage, files);
        }

        // At least 1 so the percentages never divide by zero. With nothing to scan, progress is 0
        // items at 0%. With 3 apps and 7 files, total is 10 and the fourth item reports 40%.
        int total = Math.max(1, appTargets.size() + files.size());
        List<ThreatInfo> threats = new ArrayList<>();
        String current = "";
        int scanned = 0;

        // Apps are checked first, then files; scanned keeps counting across both loops, so
        // progress reaches 100 only after the last file.
        for (Map.Entry<String, String> app : appTargets.entrySet()) {
            // An interrupt stops before the next item, and whatever was found so far is still
            // saved.
            if (interrupted) {
                break;
            }
            current = app.getKey();
            String name = UpdateManager.getInstance().findVirusName(new File(current));
            if (name != null) {
                threats.add(ThreatInfo.forPackage(name, current, app.getValue()));
            }
            scanned++;
            // One record per item, carrying the running threat count, percent, current path and
            // item count.
            BusProvider.post(new ScanProgressRecord(threats.size(), scanned * 100f / total, current, scanned));
        }
        for (File file : files) {
            if (interrupted) {
                break;
            }
            current = file.getAbsolutePath();
            ThreatInfo threat = checkFile(file);
            if (threat != null) {
                threats.add(threat);
            }
            scanned++;
            BusProvider.post(new ScanProgressRecord(threats.size(), scanned * 100f / total, current, scanned));
        }

        // The save runs on the worker before the UI runnable is even posted, so the report is in
        // the database when the final record goes out.
        saveReport(scanType, scanPath, start, threats, scanned);

        // Copied into finals because the runnable runs later on the UI thread, where interrupted
        // might already have changed.
        final boolean stopped = interrupted;
        final int issues = threats.size();
        final int filesScanned = scanned;
        // Below 100 only when the scan was interrupted; stopping after 4 of 10 items gives 40.0.
        final float percent = scanned * 100f / total;
        final String lastPath = current;
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    BusProvider.post(new ScanInterruptedRecord(issues, percent, lastPath, filesScanned));
                } else {
                    BusProvider.post(new ScanCompletedRecord(issues, percent, lastPath, filesScanned));
                }
                // isScanning stays true until the final record has been posted.
                scanning = false;
                // The notification is shown only when the main screen is not in front.
                if (!MainActivity.resumed) {
                    notifyFinished(issues);
                }
            }
        });
    }

    /** Saves the report, then its threats; the report's id. */
    private static long saveReport(int scanType, String scanPath, long start, List<ThreatInfo> threats, int filesScanned) {
        ScanReport report = new ScanReport();
        report.setIssuesCount(threats.size());
        report.setScanType(scanType);
        report.setScanPath(scanPath);
        // The duration covers everything from the caller's start time up to this line, including
        // the collection phase.
        report.setScanDuration(System.currentTimeMillis() - start);
        report.setFilesScanned(filesScanned);
        ReportDbHelper db = ReportDbHelper.getInstance();
        // insertThreats needs the id returned here to link each threat to its report, so the
        // report is inserted first.
        long reportId = db.insertReport(report);
        db.insertThreats(threats, reportId);
        return reportId;
    }

    private static ThreatInfo checkFile(File file) {
        String name = UpdateManager.getInstance().findVirusName(file);
        if (name == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        // A hit inside a zip file is recorded as an archive entry, using the file's path both as
        // the archive and as the entry.
        return UpdateManager.isZipFile(file) ? ThreatInfo.forArchiveEntry(name, path, path) : ThreatInfo.forFile(name, path);
    }

    /** A real-time hit that the user has not chosen to ignore is saved as a report and shown at once. */
    private void scanRealTime(String target, boolean isPackage) {
        long start = System.currentTimeMillis();
        List<ThreatInfo> threats = new ArrayList<>();
        int scanned = 0;

        if (isPackage) {
            try {
                // An unknown or uninstalled package throws NameNotFoundException, which leaves no
                // threats, so nothing is saved or shown.
                String apk = getPackageManager().getApplicationInfo(target, 0).sourceDir;
                String name = UpdateManager.getInstance().findVirusName(new File(apk));
                if (name != null) {
                    threats.add(ThreatInfo.forPackage(name, apk, target));
                }
                scanned = 1;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            List<File> files = new ArrayList<>();
            // The target can be one file or a directory whose files are all checked; this loop has
            // no interrupt checks and posts no progress.
            collectFiles(new File(target), files);
            for (File file : files) {
                ThreatInfo threat = checkFile(file);
                if (threat != null) {
                    threats.add(threat);
                }
            }
            scanned = files.size();
        }

        ReportDbHelper db = ReportDbHelper.getInstance();
        List<ThreatInfo> newThreats = new ArrayList<>();
        for (ThreatInfo threat : threats) {
            // Threats already pending in the database are dropped, so the same infected item does
            // not raise a second alert each time it is seen.
            if (!db.hasPendingThreat(threat)) {
                newThreats.add(threat);
            }
        }
        // A clean real-time result leaves no report at all, unlike a full scan.
        if (newThreats.isEmpty()) {
            return;
        }

        // Only the new threats are stored, while the files-scanned count still includes everything
        // that was checked.
        long reportId = saveReport(2, target, start, newThreats, scanned);

        Intent alert = new Intent(this, AlertDialogActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alert.putExtra("report_id", reportId);
        // The target is the package name or the path, whichever was scanned.
        alert.putExtra("threat_data", target);
        startActivity(alert);
    }

    /** Tells of the finished scan; tapping opens the app on the latest report. */
    private void notifyFinished(int issues) {
        Intent open = new Intent(this, MainActivity.class);
        open.putExtra("deeplink", 1);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the earlier pending intent with fresh
        // extras, and notification id 1 replaces the previous notice instead of stacking.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.scan_report_menu))
                .setContentText(issues + getString(R.string.issues_found))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
