/*
 * Drives the scanner end to end under Robolectric: on-demand and custom scans, stopping a scan,
 * real-time checks of new packages and files, the scan alarm, the scheduled scan job, boot
 * handling and the definitions update job. Before each test, external storage is emptied and the
 * test registers on the Otto bus, so the @Subscribe methods collect scan records in publication
 * order. scan() runs a start action, waits for a completed or interrupted record and returns the
 * latest stored report. awaitAlert and answer drive the alert activity that real-time detections
 * open.
 */
package cloud7.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import cloud7.antivirus.alarm.AlarmReceiver;
import cloud7.antivirus.alarm.ScheduledScanJobService;
import cloud7.antivirus.alarm.UpdateDbJobService;
import cloud7.antivirus.control.ScanControllerImpl;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.database.ReportDbHelper;
import cloud7.antivirus.database.ScanStateDbHelper;
import cloud7.antivirus.info.ScanStartedRecord;
import cloud7.antivirus.info.ItemRecord;
import cloud7.antivirus.info.ScanCompletedRecord;
import cloud7.antivirus.info.ScanInterruptedRecord;
import cloud7.antivirus.info.ScanProgressRecord;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.realtime.AlertDialogActivity;
import cloud7.antivirus.realtime.AppInstalledService;
import cloud7.antivirus.realtime.BootCompletedReceiver;
import cloud7.antivirus.realtime.PackageAddedReceiver;
import cloud7.antivirus.scanner.ScanningService;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.archive.UpdateManager;

import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private AppDriver driver;
    private File storage;
    /**
     * last() and the wait in scan() read the tail of this list to tell when a scan has ended.
     */
    private final List<ItemRecord> records = new ArrayList<>();

    @Subscribe
    public void onStart(ScanStartedRecord record) {
        records.add(record);
    }

    @Subscribe
    public void onProgress(ScanProgressRecord record) {
        // The adds here and the reads in last() lock the same list.
        synchronized (records) {
            records.add(record);
        }
    }

    @Subscribe
    public void onDone(ScanCompletedRecord record) {
        records.add(record);
    }

    @Subscribe
    public void onStopped(ScanInterruptedRecord record) {
        records.add(record);
    }

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        storage = Environment.getExternalStorageDirectory();
        // Only the contents are removed, so the storage root remains for the samples written next.
        delete(storage);
        UpdateManager.getInstance().downloadUpdates(null);
        // Registering before any scan makes the started record the first entry; tearDown
        // unregisters so that later tests' events don't land in this list.
        BusProvider.BUS.register(this);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or on an I/O error, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                // Each child is emptied before its own delete, because File.delete fails on a
                // non-empty directory.
                child.delete();
            }
        }
    }

    @After
    public void tearDown() {
        BusProvider.BUS.unregister(this);
    }

    private ItemRecord last() {
        synchronized (records) {
            return records.isEmpty() ? null : records.get(records.size() - 1);
        }
    }

    private ScanReport scan(Runnable start) {
        start.run();
        // Either kind of end record stops the wait, and the service must no longer be scanning by
        // then.
        driver.waitFor(() -> last() instanceof ScanCompletedRecord || last() instanceof ScanInterruptedRecord);
        assertFalse(ScanningService.isScanning());
        return ReportDbHelper.getInstance().getLatestReport();
    }

    @Test
    public void anOnDemandScanFindsTheInfectedFileAndZip() throws Exception {
        File infected = Samples.write(storage, "Download/one.txt", Samples.ONE);
        File zip = Samples.zip(storage, "Download/two.zip", "two.txt", Samples.TWO);
        Samples.write(storage, "Download/clean.txt", "clean");
        Samples.write(storage, "Music/song.txt", "clean too");

        // Scan type 1 covers the whole storage. one.txt counts directly and two.zip counts through
        // its entry, giving 2 issues; the two clean files add none.
        ScanReport report = scan(() -> ScanControllerImpl.getInstance().startScan(1));

        assertTrue(records.get(0) instanceof ScanStartedRecord);
        // The record before the last must be a progress record. The final record must show 100
        // percent and the same issue and file counts as the stored report.
        assertTrue(records.get(records.size() - 2) instanceof ScanProgressRecord);
        assertEquals(100f, last().getPercent(), 0.01);
        assertEquals(2, last().getIssuesCount());
        assertEquals(1, report.getScanType());
        assertEquals(2, report.getIssuesCount());
        assertEquals(last().getFilesScanned(), report.getFilesScanned());
        List<ThreatInfo> threats = ReportDbHelper.getInstance().getThreats(report.getId());
        // Sorting by threat name gives the two threats a fixed order for the index-based checks
        // below.
        threats.sort((a, b) -> a.getThreatName().compareTo(b.getThreatName()));
        assertEquals(infected.getPath(), threats.get(0).getFilePath());
        assertEquals(ThreatInfo.CAT_INFECTED_FILE, threats.get(0).getCategory());
        // An archive threat is identified by its parent path, the zip, and it starts with no
        // action taken.
        assertEquals(zip.getPath(), threats.get(1).getParentPath());
        assertEquals(ThreatInfo.CAT_INFECTED_ARCHIVE, threats.get(1).getCategory());
        assertEquals(ThreatInfo.ACT_NO_ACTION, threats.get(1).getAction());
        android.app.NotificationManager notifications = (android.app.NotificationManager) driver.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent must carry deeplink 1.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra("deeplink", 0));
    }

    @Test
    public void aCustomScanCoversOnlyTheSelection() throws Exception {
        File chosen = Samples.write(storage, "Chosen/one.txt", Samples.ONE);
        Samples.write(storage, "Chosen/clean.txt", "clean");
        Samples.write(storage, "Other/two.txt", Samples.TWO);
        FileItem folder = new FileItem();
        folder.setPath(chosen.getParent());
        // The selection holds only the folder of one.txt. Scan type 3 therefore covers two files
        // with one issue, and Other/two.txt stays outside.
        ScanStateDbHelper.getInstance(driver.application).saveSelectedFiles(Arrays.asList(folder));

        ScanReport report = scan(() -> ScanControllerImpl.getInstance().startScan(3));

        assertEquals(3, report.getScanType());
        assertEquals(1, report.getIssuesCount());
        assertEquals(2, report.getFilesScanned());
    }

    @Test
    public void aStopRequestInterruptsTheScan() throws Exception {
        Samples.write(storage, "Download/one.txt", Samples.ONE);
        // The latch from AppDriver.hold is released only after startScan and stopScan have both
        // been issued. The scan therefore ends interrupted with no files scanned and no issues.
        CountDownLatch busy = AppDriver.hold(AppUtils.scanLooperThread);

        ScanReport report = scan(() -> {
            ScanControllerImpl.getInstance().startScan(1);
            ScanControllerImpl.getInstance().stopScan();
            driver.idle();
            busy.countDown();
        });

        assertTrue(last() instanceof ScanInterruptedRecord);
        assertEquals(0, report.getFilesScanned());
        assertEquals(0, report.getIssuesCount());
    }

    private Intent awaitAlert() {
        Intent[] alert = {null};
        // getNextStartedActivity removes the intent it returns, so successive calls yield
        // successive alerts. The assignment inside the condition keeps the intent that ended the
        // wait.
        driver.waitFor(() -> (alert[0] = shadowOf(driver.application).getNextStartedActivity()) != null);
        assertEquals(AlertDialogActivity.class.getName(), alert[0].getComponent().getClassName());
        return alert[0];
    }

    private void answer(Intent alert, int button) {
        // Builds the alert activity from the intent, waits for its dialog to show, clicks the
        // button and waits until the activity finishes. This way the chosen action is applied
        // before the caller checks the report.
        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        driver.waitFor(activity::isFinishing);
    }

    @Test
    public void aNewPackageIsScannedAndItsThreatIgnored() throws Exception {
        // The apk is a zip holding the second sample as an asset, so a scan of the package's
        // sourceDir finds a threat.
        File apk = Samples.zip(storage, "apps/bad.apk", "assets/two.txt", Samples.TWO);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.bad";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.bad";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(driver.application.getPackageManager()).installPackage(info);

        // The simulated install must raise an alert that names the package and refers to a report
        // of scan type 2.
        new PackageAddedReceiver().onReceive(driver.application,
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.bad")));
        Intent alert = awaitAlert();
        assertEquals("com.example.bad", alert.getStringExtra("threat_data"));
        long reportId = alert.getLongExtra("report_id", -1);
        assertEquals(2, ReportDbHelper.getInstance().getReport(reportId).getScanType());

        // Ignoring marks the threat ACT_IGNORED. A second install broadcast for the same package
        // must then open no alert, even after the scan worker has finished.
        answer(alert, R.id.button_ignore);
        driver.waitFor(() -> ReportDbHelper.getInstance().getThreats(reportId).get(0).getAction() == ThreatInfo.ACT_IGNORED);

        new PackageAddedReceiver().onReceive(driver.application,
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.bad")));
        driver.idle();
        driver.waitForScanWorker();
        driver.idle();
        assertNull(shadowOf(driver.application).getNextStartedActivity());
    }

    @Test
    public void aNewFileIsScannedInRealTimeAndDeleted() throws Exception {
        new File(storage, "Download").mkdirs();
        // The protection service is started first, so samples written to Download afterwards are
        // scanned as they appear.
        driver.application.startService(new Intent(driver.application, AppInstalledService.class));
        driver.idle();
        File infected = Samples.write(storage, "Download/new.txt", Samples.ONE);
        File other = Samples.write(storage, "Download/other.txt", Samples.TWO);

        // The two alerts can arrive in either order, so the one for new.txt is picked by its
        // threat_data and the other must name other.txt.
        Intent first = awaitAlert();
        Intent second = awaitAlert();
        Intent alert = infected.getPath().equals(first.getStringExtra("threat_data")) ? first : second;
        assertEquals(other.getPath(), (alert == first ? second : first).getStringExtra("threat_data"));
        // Deleting through the alert marks the threat ACT_DELETE and removes the file from
        // storage.
        answer(alert, R.id.button_delete);
        long reportId = alert.getLongExtra("report_id", -1);
        driver.waitFor(() -> ReportDbHelper.getInstance().getThreats(reportId).get(0).getAction() == ThreatInfo.ACT_DELETE);
        assertFalse(infected.exists());

        File slow = new File(storage, "Download/slow.txt");
        try (FileOutputStream out = new FileOutputStream(slow)) {
            // The file stays empty until its first scan has run.
            long end = System.currentTimeMillis() + 20000;
            // Advances the main looper in 100 ms steps for up to 20 seconds, until a service start
            // is queued for the new file; peeking leaves that start queued.
            while (shadowOf(driver.application).peekNextStartedService() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            driver.idle();
            driver.waitForScanWorker();
            // The content is written only after the scan of the empty file has finished. The alert
            // below can therefore come only from a later scan of the filled file.
            out.write(Samples.ONE.getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(slow.getPath(), awaitAlert().getStringExtra("threat_data"));
    }

    private void enableEveryDay() {
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            // commit writes synchronously, so the receiver and the job read every enabled day at
            // once.
            driver.application.getSharedPreferences("state_shared_preferences", 0).edit().putBoolean(day, true).commit();
        }
    }

    private void fireScanAlarm() {
        enableEveryDay();
        new AlarmReceiver().onReceive(driver.application, new Intent(driver.application, AlarmReceiver.class));
    }

    private Intent nextAlarm() {
        AlarmManager alarms = (AlarmManager) driver.application.getSystemService(Context.ALARM_SERVICE);
        // The intent inside the next alarm's PendingIntent shows which receiver the alarm re-arms.
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void theScanAlarmReArmsAndScansOnlyWithALicence() throws Exception {
        Samples.write(storage, "Download/one.txt", Samples.ONE);
        // Without a licence the alarm only re-arms itself and starts no service. After
        // AppDriver.trial(10) the same alarm runs a scan of type 0 that finds one.txt.
        fireScanAlarm();
        assertEquals(AlarmReceiver.class.getName(), nextAlarm().getComponent().getClassName());
        assertNull(shadowOf(driver.application).peekNextStartedService());

        AppDriver.trial(10);
        ScanReport report = scan(this::fireScanAlarm);
        assertEquals(0, report.getScanType());
        assertEquals(1, report.getIssuesCount());
    }

    @Test
    public void theScheduledScanJobScansOnlyAtTheScheduledTime() {
        AppDriver.trial(10);
        driver.idle();
        Calendar now = Calendar.getInstance();
        enableEveryDay();
        // Runs the job twice with the stored time set to the current hour and minute. First it
        // uses the opposite AM/PM period, for example 1 when AM_PM is 0, and no service may start;
        // then it uses the current period, and a service must start.
        for (int period : new int[]{1 - now.get(Calendar.AM_PM), now.get(Calendar.AM_PM)}) {
            driver.application.getSharedPreferences("state_shared_preferences", 0).edit().putInt("hours", now.get(Calendar.HOUR))
                    .putInt("minutes", now.get(Calendar.MINUTE)).putInt("period", period).commit();
            Robolectric.buildService(ScheduledScanJobService.class).create().get().onStartJob(null);
            Intent started = shadowOf(driver.application).getNextStartedService();
            assertEquals(period == now.get(Calendar.AM_PM), started != null);
        }
    }

    @Test
    public void bootRestartsProtectionAndReArmsTheAlarm() {
        // Boot must start AppInstalledService with the start-foreground action and schedule the
        // next AlarmReceiver alarm.
        new BootCompletedReceiver().onReceive(driver.application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent protection = shadowOf(driver.application).getNextStartedService();
        assertEquals(AppInstalledService.class.getName(), protection.getComponent().getClassName());
        assertEquals("shieldapps.mobileantivirus.action.startforeground", protection.getAction());
        assertEquals(AlarmReceiver.class.getName(), nextAlarm().getComponent().getClassName());
    }

    @Test
    public void theUpdateJobDownloadsAndLoadsDefinitions() throws Exception {
        // Deleting 11.adb first means its presence after the job shows it was downloaded.
        new File(AVApplication.getEnginePath(), "11.adb").delete();
        // Scheduling with 4 registers "update-db-alarm-job" for UpdateDbJobService, and scheduling
        // with 0 below removes it.
        SettingsRepositoryImpl.getInstance().scheduleUpdateJob(4);
        Job job = GooglePlayDriver.getScheduled("update-db-alarm-job");
        assertEquals(UpdateDbJobService.class, job.getService());

        JobService service = Robolectric.buildService(job.getService()).create().get();
        // Returning true means the job keeps working after onStartJob returns. The test therefore
        // polls until signatures are loaded, and then expects 11.adb in the engine path and three
        // signatures.
        assertTrue(service.onStartJob(job));
        driver.waitFor(() -> UpdateManager.getInstance().hasSignatures());
        assertTrue(new File(AVApplication.getEnginePath(), "11.adb").exists());
        assertEquals(3, UpdateManager.getInstance().getSignatureCount());

        SettingsRepositoryImpl.getInstance().scheduleUpdateJob(0);
        assertNull(GooglePlayDriver.getScheduled("update-db-alarm-job"));
    }
}
