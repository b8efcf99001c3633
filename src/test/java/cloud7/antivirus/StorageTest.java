/*
 * Tests the storage, settings and licence layers directly, with no screens. ReportDbHelper and
 * ThreatRepository hold reports and their threats, SettingsRepositoryImpl holds the scan schedule
 * and browse state, AVApplication answers licence checks, CachedAppRepository rates installed
 * apps, and LooperThread queues posted work. Calls that answer through a callback are turned into
 * values with Await.value; effects that land later are polled with driver.waitFor. Reports are
 * created through saveReport, which rewrites created_at so ordering and age can be set by the
 * test.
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

import cloud7.antivirus.alarm.AlarmReceiver;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.control.ThreatRepository;
import cloud7.antivirus.database.ReportDbHelper;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;
import cloud7.antivirus.utilities.LooperThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppDriver driver;
    private ReportDbHelper db;
    private ThreatRepository repository;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        db = ReportDbHelper.getInstance();
        repository = new ThreatRepository(driver.application);
    }

    /**
     * Stores a report with fixed counts (10 files, 1500 duration) and the given threats linked to
     * its id. It then overwrites created_at with a chosen "yyyy-MM-dd HH:mm:ss" string so that
     * sorting and age-based deletion can be tested with known times.
     */
    private long saveReport(String createdAt, ThreatInfo... threats) {
        ScanReport report = new ScanReport();
        report.setIssuesCount(threats.length);
        report.setScanType(1);
        report.setFilesScanned(10);
        report.setScanDuration(1500);
        long id = db.insertReport(report);
        db.insertThreats(Arrays.asList(threats), id);
        db.getWritableDatabase().execSQL("UPDATE reports SET created_at = ? WHERE id = ?", new Object[]{createdAt, id});
        return id;
    }

    private ThreatInfo storedThreat(long reportId) {
        ThreatInfo threat = db.getThreats(reportId).get(0);
        threat.getCategory();
        return threat;
    }

    @Test
    public void reportsAreListedLoadedAndDeleted() {
        // Dates in 2020 and 2099 put old well past any cutoff and the other two in the future; the
        // list must come back newest first: later, recent, old.
        long old = saveReport("2020-01-01 10:00:00", ThreatInfo.forFile("Test.Sample.One", "/sdcard/a.txt"));
        long recent = saveReport("2099-01-01 10:00:00", ThreatInfo.forPackage("Test.Sample.Two", "/data/app/x.apk", "com.example.x"));
        long later = saveReport("2099-01-02 10:00:00");

        List<ScanReport> reports = Await.value(driver, callback -> repository.loadAllEntries(callback::accept));
        assertEquals(later, reports.get(0).getId());
        assertEquals(recent, reports.get(1).getId());
        assertEquals(old, reports.get(2).getId());

        ScanReport loaded = Await.value(driver, callback -> repository.loadEntry(old, callback::accept));
        assertEquals(1, loaded.getIssuesCount());
        assertEquals(10, loaded.getFilesScanned());
        assertEquals(1500, loaded.getScanDuration());
        assertEquals("Test.Sample.One", storedThreat(old).getThreatName());

        // The two newest are selected; deletion must report 2 and mark just those rows deleted.
        // The rows stay readable through getReport.
        reports.get(0).setSelected(true);
        reports.get(1).setSelected(true);
        assertEquals(2, (int) Await.<Integer>value(driver, callback -> repository.deleteSelectedEntries(reports, callback::accept)));
        assertTrue(db.getReport(recent).isDeleted());
        assertTrue(db.getReport(later).isDeleted());
        assertFalse(db.getReport(old).isDeleted());

        long kept = saveReport("2099-01-03 10:00:00");
        Locale locale = Locale.getDefault();
        // Runs the 30-day cleanup with a default locale that writes digits in Arabic script. The
        // 2020 report must still be found as older and the 2099 one kept. The previous locale is
        // restored in finally so later tests see the usual one.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        try {
            Await.value(driver, callback -> repository.deleteEntriesOlderThan(30, callback::accept));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(db.getReport(old).isDeleted());
        assertFalse(db.getReport(kept).isDeleted());
    }

    @Test
    public void threatsAreDeletedIgnoredAndReset() throws Exception {
        // Only the first threat's file exists on disk; the second path is never created.
        File infected = Samples.write(android.os.Environment.getExternalStorageDirectory(), "one.txt", Samples.ONE);
        long id = saveReport("2099-01-01 10:00:00", ThreatInfo.forFile("Test.Sample.One", infected.getPath()),
                ThreatInfo.forFile("Test.Sample.One", "/sdcard/other.txt"));

        ThreatInfo delete = storedThreat(id);
        delete.setAction(ThreatInfo.ACT_DELETE);
        // ACT_DELETE must remove the file, raise the report's deleted count to 1 and store the
        // action on the threat row.
        Await.value(driver, callback -> repository.resolveThreat(delete, callback::accept));
        driver.waitFor(() -> db.getReport(id).getDeletedCount() == 1);
        assertFalse(infected.exists());
        assertEquals(ThreatInfo.ACT_DELETE, db.getThreats(id).get(0).getAction());

        ThreatInfo ignore = db.getThreats(id).get(1);
        ignore.getCategory();
        ignore.setAction(ThreatInfo.ACT_IGNORED);
        // An ignored threat raises the ignored count and still counts as pending for the same name
        // and path.
        Await.value(driver, callback -> repository.resolveThreat(ignore, callback::accept));
        driver.waitFor(() -> db.getReport(id).getIgnoredCount() == 1);
        assertTrue(db.hasPendingThreat(ThreatInfo.forFile("Test.Sample.One", "/sdcard/other.txt")));

        // resetPendingThreats takes no callback, so its effect is polled: the ignored count back
        // to 0 and the threat no longer pending.
        repository.resetPendingThreats();
        driver.waitFor(() -> db.getReport(id).getIgnoredCount() == 0);
        assertFalse(db.hasPendingThreat(ThreatInfo.forFile("Test.Sample.One", "/sdcard/other.txt")));
    }

    @Test
    public void uninstallingAPackageThreatAsksTheSystem() {
        long id = saveReport("2099-01-01 10:00:00", ThreatInfo.forPackage("Test.Sample.Two", "/data/app/x.apk", "com.example.x"));
        ThreatInfo threat = storedThreat(id);
        threat.setAction(ThreatInfo.ACT_UNINSTALL);
        // Uninstall does not remove anything itself; it must start ACTION_DELETE with a package:
        // URI naming the threat's package.
        Await.value(driver, callback -> repository.resolveThreat(threat, callback::accept));
        Intent uninstall = shadowOf(driver.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.x", uninstall.getDataString());
    }

    @Test
    public void aSavedScheduleReadsBackAndArmsTheAlarm() {
        SettingsRepositoryImpl settings = SettingsRepositoryImpl.getInstance();
        // Hour 7, minute 30, meridiem 1 and days 3 and 5 must read back unchanged. Saving must
        // also arm an alarm whose PendingIntent targets AlarmReceiver.
        AlarmDataModel schedule = new AlarmDataModel(7, 30, 0, 1, new HashSet<>(Arrays.asList(3, 5)));
        assertEquals(2, (int) Await.value(driver, callback -> settings.saveSchedule(schedule, callback::accept)));

        AlarmDataModel loaded = Await.value(driver, callback -> settings.loadSchedule(callback::accept));
        assertEquals(7, loaded.getHour());
        assertEquals(30, loaded.getMinute());
        assertEquals(1, loaded.getMeridiem());
        assertEquals(new HashSet<>(Arrays.asList(3, 5)), loaded.getDays());
        AlarmManager alarms = (AlarmManager) driver.application.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // An empty day set is saved and must load back empty.
        schedule.setDays(new HashSet<Integer>());
        Await.value(driver, callback -> settings.saveSchedule(schedule, callback::accept));
        assertTrue(Await.<AlarmDataModel>value(driver, callback -> settings.loadSchedule(callback::accept)).getDays().isEmpty());
    }

    @Test
    public void theBrowseStateSurvivesASaveAndLoad() throws Exception {
        SettingsRepositoryImpl settings = SettingsRepositoryImpl.getInstance();
        // The stack holds the root item and a temporary docs folder. The selection holds a real
        // file and an entry flagged as an installed app.
        Stack<FileItem> stack = new Stack<>();
        stack.push(FileItem.root(driver.application));
        FileItem folderItem = new FileItem();
        folderItem.setPath(folder.newFolder("docs").getPath());
        stack.push(folderItem);
        FileItem file = new FileItem();
        file.setPath(Samples.write(folder.getRoot(), "docs/a.txt", "a").getPath());
        FileItem app = new FileItem();
        app.setPath("/data/app/x.apk");
        app.setInstalledApp(true);
        List<FileItem> selected = new ArrayList<>(Arrays.asList(file, app));

        Await.value(driver, callback -> settings.saveScanState(new ScanState(stack, selected), callback::accept));
        ScanState loaded = Await.value(driver, callback -> settings.loadScanState(callback::accept));
        // The stack keeps its order: the root at the bottom with path ROOT_DIR, the folder on top
        // as a directory. Each selected item keeps its installed flag, which is true only for the
        // .apk path.
        assertEquals(2, loaded.getFolderStack().size());
        assertEquals("ROOT_DIR", loaded.getFolderStack().get(0).getPath());
        assertTrue(loaded.getFolderStack().peek().isDirectory());
        assertEquals(2, loaded.getSelectedFiles().size());
        for (FileItem item : loaded.getSelectedFiles()) {
            assertEquals(item.getPath().endsWith(".apk"), item.isInstalledApp());
        }
    }

    @Test
    public void noLicenceStateStoredRefusesEveryCheck() {
        // With no activation state stored, the option reads -1 and every licence check is false.
        assertEquals(-1, AVApplication.getActivationState().getOption());
        assertFalse(AVApplication.isLicenseValid());
        assertFalse(AVApplication.isScanAllowed());
        assertFalse(AVApplication.isScheduledScanAllowed());
        assertFalse(AVApplication.isProtectionSupported());
        assertFalse(AVApplication.isFullVersion());
    }

    @Test
    public void storedLicenceStatesPassTheirChecks() {
        // One state object is changed and passed again at each step. Expired at level 14 still
        // allows scanning but is not the full version, and setting it arms an alarm for
        // TrialExpiredAlarmReceiver. Level -1 makes the licence invalid; code activation and
        // subscription make it full.
        cloud7.antivirus.model.ActivationState state = new cloud7.antivirus.model.ActivationState();
        state.setOption(cloud7.antivirus.model.ActivationState.STATE_EXPIRED);
        state.setLevel(14);
        AVApplication.setActivationState(state);
        assertTrue(AVApplication.isScanAllowed());
        assertFalse(AVApplication.isFullVersion());
        AlarmManager alarms = (AlarmManager) driver.application.getSystemService(Context.ALARM_SERVICE);
        assertEquals(cloud7.antivirus.alarm.TrialExpiredAlarmReceiver.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        state.setLevel(-1);
        AVApplication.setActivationState(state);
        assertFalse(AVApplication.isLicenseValid());

        state.setOption(cloud7.antivirus.model.ActivationState.STATE_CODE_ACTIVATED);
        AVApplication.setActivationState(state);
        assertTrue(AVApplication.isLicenseValid());
        assertTrue(AVApplication.isFullVersion());

        state.setOption(cloud7.antivirus.model.ActivationState.STATE_SUBSCRIBED);
        AVApplication.setActivationState(state);
        assertTrue(AVApplication.isScheduledScanAllowed());
        assertTrue(AVApplication.isFullVersion());
    }

    /**
     * Each permission name is prefixed with android.permission. and registered as dangerous.
     * fromStore sets the installer to com.android.vending, so apps can differ by where they came
     * from.
     */
    private void install(String packageName, boolean fromStore, String... permissions) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.requestedPermissions = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            info.requestedPermissions[i] = "android.permission." + permissions[i];
            android.content.pm.PermissionInfo permission = new android.content.pm.PermissionInfo();
            permission.name = info.requestedPermissions[i];
            permission.protectionLevel = android.content.pm.PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(driver.application.getPackageManager()).addPermissionInfo(permission);
        }
        shadowOf(driver.application.getPackageManager()).installPackage(info);
        if (fromStore) {
            driver.application.getPackageManager().setInstallerPackageName(packageName, "com.android.vending");
        }
    }

    @Test
    public void installedAppsAreRankedBySizeAndSummed() {
        // The expected levels are: no permissions gives 0, two dangerous permissions gives 1, six
        // give 2, and three SMS permissions on an app not installed from the store give 3.
        install("com.example.safe", true);
        install("com.example.low", true, "CAMERA", "READ_CONTACTS");
        install("com.example.medium", true, "CAMERA", "READ_CONTACTS", "RECORD_AUDIO", "READ_CALENDAR", "CALL_PHONE", "BODY_SENSORS");
        install("com.example.high", false, "READ_SMS", "WRITE_SMS", "SEND_SMS");
        cloud7.antivirus.control.CachedAppRepository apps = cloud7.antivirus.control.CachedAppRepository.getInstance();

        List<cloud7.antivirus.model.AppInfo> list = Await.value(driver, callback -> apps.getAll(callback::accept));
        // Counts per risk level, indexed 0 to 3. The summary must match these counts over every
        // app the repository returns, not only the four installed here.
        int[] byLevel = new int[4];
        java.util.Map<String, Integer> levels = new java.util.HashMap<>();
        for (cloud7.antivirus.model.AppInfo app : list) {
            levels.put(app.getPackageName(), app.getRiskLevel());
            byLevel[app.getRiskLevel()]++;
        }
        assertEquals(0, (int) levels.get("com.example.safe"));
        assertEquals(1, (int) levels.get("com.example.low"));
        assertEquals(2, (int) levels.get("com.example.medium"));
        assertEquals(3, (int) levels.get("com.example.high"));

        cloud7.antivirus.model.AppSummary summary = Await.value(driver, callback -> apps.getSummary(callback::accept));
        assertEquals(list.size(), summary.getTotalCount());
        assertEquals(byLevel[0], summary.getSafeCount());
        assertEquals(byLevel[1], summary.getLowRiskCount());
        assertEquals(byLevel[2], summary.getMediumRiskCount());
        assertEquals(byLevel[3], summary.getHighRiskCount());
    }

    @Test
    public void postsWaitingForTheLooperAllRun() throws Exception {
        // run sleeps 300 ms before starting the looper, so the posts below arrive before it is
        // ready.
        LooperThread late = new LooperThread("late") {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.run();
            }
        };
        // Two daemon threads post at once, so a post that blocks cannot keep the test process
        // alive. Both tasks must run within 5 seconds, meaning posts made before the looper exists
        // are kept and run later; the looper is then quit.
        CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            Thread poster = new Thread(() -> late.post(done::countDown));
            poster.setDaemon(true);
            poster.start();
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        late.handler.getLooper().quit();
    }
}
