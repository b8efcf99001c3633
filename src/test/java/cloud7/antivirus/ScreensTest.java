/*
 * Runs the launched main activity under Robolectric through every screen a user can reach, acting
 * as a user would. Each test starts from a fresh activity launched with billing by AppDriver. A
 * test clicks views through the small helpers here, then lets posted work run with driver.idle or
 * polls with driver.waitFor. It then checks the current fragment, the visible texts, the latest
 * toast or dialog, started intents, shared preferences or database rows. All helpers read the
 * activity field, so they only work after setUp has launched it.
 */
package cloud7.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import cloud7.antivirus.history.HistoryFragment;
import cloud7.antivirus.initialize.InitializeFragment;
import cloud7.antivirus.main.MainPagerFragment;
import cloud7.antivirus.privacymain.PrivacyMainFragment;
import cloud7.antivirus.scanreport.ScanReportFragment;
import cloud7.antivirus.settings.SettingsFragment;
import cloud7.antivirus.update.UpdateFragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import cloud7.antivirus.control.CachedAppRepository;
import cloud7.antivirus.database.ReportDbHelper;
import cloud7.antivirus.dialogs.HandTutorialDialog;
import cloud7.antivirus.database.ScanStateDbHelper;
import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.privacydetailslist.PrivacyDetailsListFragment;
import cloud7.antivirus.privacylist.PrivacyListFragment;
import cloud7.antivirus.scanreport.ScanReportHistoryFragment;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.stubs.StoreServer;
import cloud7.stubs.UpdateServer;

import com.firebase.jobdispatcher.GooglePlayDriver;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Made fresh for every test; its idle and waitFor are how the tests let work that finishes
     * later settle before asserting.
     */
    private AppDriver driver;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().withBilling();
        activity = driver.launch();
    }

    /**
     * Builds the row view for position from the drawer's own adapter and passes it to
     * performItemClick, with the position doubling as the row id. It then idles so the resulting
     * fragment change or dialog is in place before any assertion.
     */
    private void openDrawerEntry(int position) {
        ListView menu = activity.findViewById(R.id.lst_menu_items);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        driver.idle();
    }

    @Test
    public void theDrawerOpensEveryEntry() {
        // Expected fragment for drawer positions 0 to 7; the first three positions all land on the
        // tabbed pager.
        Class<?>[] screens = {MainPagerFragment.class, MainPagerFragment.class, MainPagerFragment.class, ScanReportFragment.class,
                HistoryFragment.class, PrivacyMainFragment.class, UpdateFragment.class, SettingsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // Each checked entry is opened right after a different entry: entry 3 for i = 0, entry
            // 0 otherwise. This means the click under test always switches screens rather than
            // reselecting the current one.
            openDrawerEntry(i == 0 ? 3 : 0);
            openDrawerEntry(i);
            assertEquals(screens[i], activity.getCurrentFragment().getClass());
        }
        // Entries 8 to 10 show a dialog instead of a fragment. Each is dismissed so that the next
        // getLatestDialog returns the new one.
        for (int i = 8; i < 11; i++) {
            openDrawerEntry(i);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    private View page(int tab) {
        // FragmentPagerAdapter.instantiateItem returns the fragment already attached for that tab
        // when there is one, so this yields the live page's view rather than a new, detached one.
        return ((Fragment) ((FragmentPagerAdapter) pager().getAdapter()).instantiateItem(pager(), tab)).getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        driver.idle();
    }

    private List<String> screen() {
        // AppDriver.texts returns whole strings, so assertions must build the exact label, for
        // example 2 + issues_found gives the single text "2" followed by that string.
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** The row of a list that shows the text, clicked in the view with the id. */
    private void clickRow(RecyclerView list, String text, int id) {
        // RecyclerView only creates child rows during layout, so every attempt forces a measure
        // and layout at 480 by 4000 pixels to bind the visible rows. It returns false until some
        // row's texts contain the exact text, for example while the adapter is still loading. Only
        // the first matching row is clicked.
        driver.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                    list.getChildAt(i).findViewById(id).performClick();
                    return true;
                }
            }
            return false;
        });
        driver.idle();
    }

    @Test
    public void theScanTypePickerSwitchesTabs() {
        // On tab 1 the scan type dialog's file_and_folder choice must move the pager to tab 2, and
        // its automatic choice to tab 0. Between the two, the scan button on tab 2 is pressed
        // before going back.
        click(page(1), R.id.select_scan_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.file_and_folder).performClick();
        driver.idle();
        assertEquals(2, pager().getCurrentItem());
        click(page(2), R.id.scan_button);
        pager().setCurrentItem(1);
        click(page(1), R.id.select_scan_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.automatic).performClick();
        driver.idle();
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void scanningNeedsALicenceAndOpensTheReportWhoseThreatsAreResolved() throws Exception {
        // Both sample files go under Download on external storage. With no licence stored, the
        // first start is refused with the trial_expired toast and the pager stays.
        File storage = Environment.getExternalStorageDirectory();
        File one = Samples.write(storage, "Download/one.txt", Samples.ONE);
        File two = Samples.write(storage, "Download/two.txt", Samples.TWO);
        click(page(1), R.id.start_scan_button);
        assertEquals(activity.getString(R.string.trial_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getCurrentFragment() instanceof MainPagerFragment);

        // After granting a trial through AppDriver, the scan opens the report. The wait expects
        // two issues, one per sample file.
        AppDriver.trial(10);
        click(page(1), R.id.start_scan_button);
        driver.waitFor(() -> activity.getCurrentFragment() instanceof ScanReportFragment);
        driver.waitFor(() -> screen().contains(2 + activity.getString(R.string.issues_found)));

        RecyclerView threats = activity.findViewById(R.id.threats_list);
        // Each threat is resolved separately: tick its row, press delete or ignore, then wait for
        // a row showing the matching resolved label. Afterwards the latest report must count one
        // deleted and one ignored threat, and only the deleted file may be gone from disk.
        clickRow(threats, "Download/one.txt", R.id.check_box_resolve);
        click(activity.getWindow().getDecorView(), R.id.delete_threats);
        clickRow(threats, activity.getString(R.string.threat_model_deleted), R.id.resolved_label);
        assertFalse(one.exists());
        clickRow(threats, "Download/two.txt", R.id.check_box_resolve);
        click(activity.getWindow().getDecorView(), R.id.ignore_threats);
        clickRow(threats, activity.getString(R.string.threat_model_ignored), R.id.resolved_label);
        long report = ReportDbHelper.getInstance().getLatestReport().getId();
        assertEquals(1, ReportDbHelper.getInstance().getReport(report).getIgnoredCount());
        assertTrue(two.exists());
        assertEquals(1, ReportDbHelper.getInstance().getReport(report).getDeletedCount());
    }

    @Test
    public void theScheduledTabSavesATimeAndDays() {
        pager().setCurrentItem(0);
        // Waits for the hour field to show 10, the value loaded when the tab opens, before the
        // picker overwrites it.
        driver.waitFor(() -> "10".equals(((TextView) page(0).findViewById(R.id.select_hours)).getText().toString()));
        click(page(0), R.id.select_hours);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 19:45 is stored in 12-hour form: the preferences below must hold hours 7, period 1 and
        // minutes 45.
        picker.updateTime(19, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle();
        for (int day : new int[]{R.id.check_box_monday, R.id.check_box_friday}) {
            ((CheckBox) page(0).findViewById(day)).setChecked(false);
        }
        ((CheckBox) page(0).findViewById(R.id.check_box_wednesday)).setChecked(true);
        click(page(0), R.id.schedule_scan_button);
        assertEquals(activity.getString(R.string.scan_scheduled), ShadowToast.getTextOfLatestToast());
        // The tab is left and minutes is polled, so the test does not assume the preferences are
        // written at the moment the button is pressed.
        pager().setCurrentItem(2, false);
        driver.idle();

        SharedPreferences prefs = activity.getSharedPreferences("state_shared_preferences", 0);
        driver.waitFor(() -> prefs.getInt("minutes", 0) == 45);
        assertEquals(7, prefs.getInt("hours", 0));
        assertEquals(1, prefs.getInt("period", 0));
        assertTrue(prefs.getBoolean("wednesday", false));
        assertFalse(prefs.getBoolean("monday", true));
    }

    @Test
    public void theFileTabBrowsesFoldersAndSelectsFiles() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // A real file under Docs in external storage, so the browser has a folder to open and a
        // file to tick.
        File chosen = Samples.write(storage, "Docs/chosen.txt", "a");
        pager().setCurrentItem(2);
        driver.idle();
        RecyclerView files = page(2).findViewById(R.id.file_list);
        // Rows are tapped by their shown names: the storage root, then Docs, then the checkbox of
        // chosen.txt.
        clickRow(files, storage.getName(), R.id.file_data);
        clickRow(files, "Docs", R.id.file_data);
        clickRow(files, "chosen.txt", R.id.check_box_select);
        driver.waitFor(() -> {
            List<FileItem> selected = ScanStateDbHelper.getInstance(activity).loadSelectedFiles();
            return selected.size() == 1 && selected.get(0).getPath().equals(chosen.getPath());
        });
        // The saved stack has three entries: the starting root plus the two folders opened.
        // Leaving the tab must clear the file list's adapter.
        assertEquals(3, ScanStateDbHelper.getInstance(activity).loadStack().size());
        pager().setCurrentItem(0, false);
        driver.idle();
        assertNull(files.getAdapter());
    }

    private long storeReport(int issues) {
        // Only the issue count and scan type 1 are set; the id from insertReport is returned so
        // tests can read the row back.
        ScanReport report = new ScanReport();
        report.setIssuesCount(issues);
        report.setScanType(1);
        return ReportDbHelper.getInstance().insertReport(report);
    }

    @Test
    public void theHistoryListsReportsAndDeletesTheSelected() {
        long first = storeReport(4);
        long second = storeReport(7);
        openDrawerEntry(4);
        RecyclerView reports = activity.findViewById(R.id.reports_list);
        // Rows are found by an exact text, so "7 " with its trailing space picks the report with
        // seven issues and not the one with four. Deleting it marks only that report deleted;
        // tapping the other row opens its history view.
        clickRow(reports, "7 ", R.id.check_box_delete);
        click(activity.getWindow().getDecorView(), R.id.delete_history);
        driver.waitFor(() -> ReportDbHelper.getInstance().getReport(second).isDeleted());
        assertFalse(ReportDbHelper.getInstance().getReport(first).isDeleted());

        clickRow(reports, "4 ", R.id.clickableArea);
        assertTrue(activity.getCurrentFragment() instanceof ScanReportHistoryFragment);
    }

    @Test
    public void thePrivacyAdvisorShowsTheSummaryAListAndAnAppsPermissions() {
        // A fake package requests SEND_SMS, which is registered as a dangerous permission with the
        // shadow package manager so the privacy screens have an app to list.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.sms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        info.requestedPermissions = new String[]{"android.permission.SEND_SMS"};
        PermissionInfo permission = new PermissionInfo();
        permission.name = "android.permission.SEND_SMS";
        permission.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(activity.getPackageManager()).addPermissionInfo(permission);
        shadowOf(activity.getPackageManager()).installPackage(info);

        openDrawerEntry(5);
        // The summary is read only after its progress view hides, since the app list loads later.
        driver.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        click(activity.getWindow().getDecorView(), R.id.all_apps_button);
        assertTrue(activity.getCurrentFragment() instanceof PrivacyListFragment);
        clickRow(activity.findViewById(R.id.apps_list), "com.example.sms", R.id.button_app);
        assertTrue(activity.getCurrentFragment() instanceof PrivacyDetailsListFragment);
        driver.waitFor(() -> screen().contains("android.permission.SEND_SMS"));

        // An app installed after the list was read: its details come later, and uninstall works before.
        info.packageName = info.applicationInfo.packageName = "com.example.added";
        // The same PackageInfo is installed again under a new name, after the list was read.
        shadowOf(activity.getPackageManager()).installPackage(info);
        // While AppDriver.hold keeps its latch open on AppUtils.uiLooperThread, the details screen
        // is opened and uninstall is pressed. The started intent must already carry
        // package:com.example.added, taken from the name passed to newInstance. After countDown
        // the repository must still find the app by id.
        CountDownLatch busy = AppDriver.hold(AppUtils.uiLooperThread);
        activity.getNavigator().show(PrivacyDetailsListFragment.newInstance("com.example.added"));
        driver.idle();
        click(activity.getWindow().getDecorView(), R.id.uninstall_app);
        assertEquals("package:com.example.added", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        busy.countDown();
        AppInfo added = Await.value(driver, callback -> CachedAppRepository.getInstance().getById("com.example.added", callback::accept));
        assertEquals("com.example.added", added.getPackageName());
    }

    @Test
    public void theUpdateScreenShowsAndUpdatesTheDefinitions() throws Exception {
        openDrawerEntry(6);
        // The version shown is the string label followed directly by the number. Publishing
        // VERSION + 1 and pressing update must make the new number appear.
        assertTrue(screen().contains(activity.getString(R.string.definition_version) + UpdateServer.VERSION));
        UpdateServer.publish(UpdateServer.VERSION + 1);
        click(activity.getWindow().getDecorView(), R.id.button_update_definitions);
        driver.waitFor(() -> screen().contains(activity.getString(R.string.definition_version) + (UpdateServer.VERSION + 1)));

        driver.waitFor(() -> screen().contains(activity.getString(R.string.update_status_installed)));
        click(activity.getWindow().getDecorView(), R.id.button_update_app);
        // When the store has nothing newer, the app update button only toasts and starts no
        // activity.
        assertEquals("Latest version already installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // A store version one step past the manifest's makes the app outdated. Opening entry 7 and
        // then 6 reloads the screen so the new status is read, and the button then opens the store
        // page with ACTION_VIEW.
        StoreServer.publish(StoreServer.manifestVersion() + ".1");
        openDrawerEntry(7);
        openDrawerEntry(6);
        driver.waitFor(() -> screen().contains(activity.getString(R.string.update_status_not_installed)));
        click(activity.getWindow().getDecorView(), R.id.button_update_app);
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://" + StoreServer.HOST + "/store/apps/details?id="));
    }

    @Test
    public void settingsChangeTheAutoUpdateModeAndTheLanguage() {
        openDrawerEntry(7);
        Spinner modes = activity.findViewById(R.id.au_dropdown);
        // The selection listener is set only once the screen has loaded its settings; selecting
        // before that would not be handled.
        driver.waitFor(() -> modes.getOnItemSelectedListener() != null);
        modes.setSelection(2);
        driver.idle();
        SharedPreferences prefs = activity.getSharedPreferences("state_shared_preferences", 0);
        // Mode 2 must reschedule update-db-alarm-job with a window starting at 6 * 3600 = 21600
        // seconds and store automatic_update as 2.
        driver.waitFor(() -> GooglePlayDriver.getScheduled("update-db-alarm-job").getTrigger().getWindowStart() == 6 * 3600);
        assertEquals(2, prefs.getInt("automatic_update", 4));

        Spinner languages = activity.findViewById(R.id.languages_dropdown);
        // Reporting the already selected language again must not restart or destroy the activity.
        // Picking position 3 stores "de".
        languages.getOnItemSelectedListener().onItemSelected(languages, null, languages.getSelectedItemPosition(), 0);
        driver.idle();
        assertFalse(activity.isDestroyed());
        languages.setSelection(3);
        driver.idle();
        assertEquals("de", prefs.getString("saved_locale", "en"));
    }

    @Test
    public void theSdCardTutorialOpensTheFolderPicker() {
        // Refreshing the activity shows the SD card tutorial under the tag sdcard_dialog_fragment;
        // its got_it button must ask for a folder with ACTION_OPEN_DOCUMENT_TREE.
        activity.refresh();
        driver.idle();
        HandTutorialDialog tutorial = (HandTutorialDialog) activity.getSupportFragmentManager().findFragmentByTag("sdcard_dialog_fragment");
        tutorial.getDialog().findViewById(R.id.got_it).performClick();
        driver.idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theSplashStartsAgainWhenTheProcessIsRestoredOnIt() {
        // Built apart from the driver, so the activity is still on the splash InitializeFragment.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(splash.get().getCurrentFragment() instanceof InitializeFragment);
        Bundle state = new Bundle();
        splash.saveInstanceState(state).pause().stop().destroy();
        // mainShown is static and outlives the first activity, so it is cleared first. Waiting for
        // it then proves that the activity rebuilt from the saved bundle ran the splash again and
        // moved on to MainPagerFragment.
        InitializeFragment.mainShown = false;
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        driver.waitFor(() -> InitializeFragment.mainShown);
        assertTrue(restored.getCurrentFragment() instanceof MainPagerFragment);
    }

    @Test
    public void theFinishedScanNotificationOpensTheReport() {
        storeReport(3);
        // A new intent with deeplink 1 to the running activity must open the report screen showing
        // the stored report's three issues.
        driver.controller.newIntent(new Intent(activity, MainActivity.class).putExtra("deeplink", 1));
        driver.idle();
        assertTrue(activity.getCurrentFragment() instanceof ScanReportFragment);
        driver.waitFor(() -> screen().contains(3 + activity.getString(R.string.issues_found)));
    }
}
