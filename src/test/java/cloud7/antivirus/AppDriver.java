/*
 * Drives the whole app inside Robolectric for tests. The constructor clears singleton and static
 * state, starts StandInServers and grants the storage permissions. withBilling can then register a
 * billing binding, and launch builds MainActivity. waitFor is the central loop: it advances the
 * main looper, runs any services the app asked to start, and polls a condition until it holds or
 * 20 seconds pass. hold and waitForScanWorker coordinate with the app's LooperThread workers, and
 * texts gathers visible text for assertions.
 */
package cloud7.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud7.antivirus.adapters.ScanPagerAdapter;
import cloud7.antivirus.control.CachedAppRepository;
import cloud7.antivirus.control.EmptyAppRepository;
import cloud7.antivirus.control.InstalledAppRepository;
import cloud7.antivirus.control.ScanControllerImpl;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.database.ReportDbHelper;
import cloud7.antivirus.database.ScanStateDbHelper;
import cloud7.antivirus.initialize.InitializeFragment;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.realtime.MediaObserver;
import cloud7.antivirus.scanner.ScanningService;
import cloud7.antivirus.scanprogress.ScanProgressFragment;
import cloud7.archive.UpdateManager;
import cloud7.stubs.BillingStandIn;
import cloud7.stubs.StandInServers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as Android would under Robolectric and plays the system's part: the stand-in
 * servers run, the user grants the storage permission, the services the app starts are run, and
 * the app's worker threads are waited for.
 */
public class AppDriver {
    public final Application application = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class, so later start commands reach the same instance, the way
     * Android reuses a running service.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public BillingStandIn billing;
    public ActivityController<MainActivity> controller;

    public AppDriver() throws Exception {
        // Runs before the servers start and before any activity is built, so nothing reads state
        // left over from an earlier test.
        resetProcess();
        StandInServers.start();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Robolectric keeps one class loader for all tests, so the statics of the app's singletons
     * would outlive the test's application: each test starts them afresh, as a new process would.
     */
    private static void resetProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{ReportDbHelper.class, ScanStateDbHelper.class, FragmentNavigator.class,
                EmptyAppRepository.class, InstalledAppRepository.class, CachedAppRepository.class, SettingsRepositoryImpl.class,
                ScanControllerImpl.class, UpdateManager.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Only fields typed as the class itself, the singleton instances, are cleared;
                // set(null, null) assumes they are static.
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The engine directory is set on the instance that getInstance returns after the reset.
        UpdateManager.getInstance().setDirectory(AVApplication.getEnginePath());
        CachedAppRepository.dirty = true;
        InitializeFragment.mainShown = false;
        MainActivity.resumed = false;
        MainActivity.deepLinkTarget = 0;
        MainActivity.iabHelper = null;
        MainActivity.hasActiveSubscription = false;
        // scanning is private, so it is reset by reflection; if a previous test left it true,
        // onStartCommand would ignore every new full scan.
        java.lang.reflect.Field scanning = ScanningService.class.getDeclaredField("scanning");
        scanning.setAccessible(true);
        scanning.set(null, false);
        ScanProgressFragment.pendingScanStart = false;
        MediaObserver.scanned = false;
        FileItem.installedApps = new ArrayList<>();
        ScanPagerAdapter.getFragmentCache().clear();
    }

    /** Stores a trial with days left, as the licence server would grant it: the test's own call. */
    public static void trial(int daysLeft) {
        // Built the same way registerCode builds its state, but with STATE_EXPIRED and the day
        // count as level, and no server call.
        cloud7.antivirus.model.ActivationState trial = new cloud7.antivirus.model.ActivationState();
        trial.setOption(cloud7.antivirus.model.ActivationState.STATE_EXPIRED);
        trial.setLevel(daysLeft);
        AVApplication.setActivationState(trial);
    }

    /** Makes Play's billing service (the stand-in) bindable, as on a device with the store. */
    public AppDriver withBilling() {
        billing = new BillingStandIn();
        // Robolectric resolves an intent only through a registered ResolveInfo; this entry,
        // together with the component mapping below, lets the app's bindService with this action
        // and package receive the billing object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "BillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, billing);
        return this;
    }

    /** Launches MainActivity and waits for the splash to open the home pager. */
    public MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible in order.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> InitializeFragment.mainShown);
        return controller.get();
    }

    /** Runs the main looper, the started services and the app's worker threads until the condition holds. */
    public void waitFor(BooleanSupplier condition) {
        // The 20-second deadline is wall-clock time, separate from the looper clock that idle
        // advances.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs before the first check, so pending work still runs once even when the
            // condition already holds.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // A real sleep gives the app's own threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps one of the app's worker threads busy until the returned latch is counted down. */
    public static java.util.concurrent.CountDownLatch hold(cloud7.antivirus.utilities.LooperThread worker) {
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // The posted task blocks the worker, so anything posted after it waits until busy is
        // counted down.
        worker.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // If the latch is never counted down, the worker stays blocked for the rest of the test.
        return busy;
    }

    /** Waits until the scan worker has run everything posted to it so far. */
    public void waitForScanWorker() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // The worker runs posts in order, so once this one runs, everything posted before it has
        // finished.
        cloud7.antivirus.utilities.AppUtils.scanLooperThread.post(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Lets 20 ms pass on the clock that the app's loopers run by, and runs what is due. */
    public void idle() {
        // Advancing the main looper's clock by 20 ms runs delayed posts that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // Three rounds let a service started by a looper task, and any work it posts back, settle
        // within a single idle call.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(application).getNextStartedService()) != null) {
                // Intents with no explicit component are taken from the queue but not run.
                if (started.getComponent() != null) {
                    startService(started);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                // The service is created once, with the first intent; later intents only trigger
                // startCommand.
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            // Every start uses flags 0 and startId 1, so ScanningService's stopSelf(startId)
            // always receives 1.
            service.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so both GONE and INVISIBLE stop the
        // walk.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons count, since they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
