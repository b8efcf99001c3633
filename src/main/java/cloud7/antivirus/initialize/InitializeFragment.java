/*
 * Runs the startup screen. It schedules a default scan alarm and the update job, asks the
 * presenter for the activation state, queues a device registration report, and downloads and loads
 * the scan engine. A latch of two joins the engine result and the activation result, and whichever
 * arrives second opens the main screen. If the engine cannot be loaded from its path, the screen
 * shows an error and finishes the activity after two seconds without counting down. Because the
 * fragment is retained, this sequence starts once per fragment instance.
 */
package cloud7.antivirus.initialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cloud7.archive.UpdateListener;
import cloud7.archive.UpdateManager;
import cloud7.antivirus.AVApplication;
import cloud7.antivirus.BaseFragment;
import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.control.LicenseRepository;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.database.ScanStateDbHelper;
import cloud7.antivirus.main.MainPagerFragment;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.realtime.AppInstalledService;
import cloud7.antivirus.retrofit.ActivationClient;
import cloud7.antivirus.scanreport.ScanReportFragment;
import cloud7.antivirus.utilities.AppUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class InitializeFragment extends BaseFragment implements InitializeContract.InitializeView {

    private static final String TAG = InitializeFragment.class.getSimpleName();
    /**
     * Static flag set to true only after openMainScreen commits the main pager; the deep-link path
     * leaves it unchanged.
     */
    public static boolean mainShown = false;

    private InitializePresenter presenter;
    private Unbinder unbinder;
    /**
     * Null until the first onCreateView; the engine callback counts it down when the engine loads,
     * and onActiveOptionCalculated counts it down when the state arrives.
     */
    private CountDownLatch countDownLatch;

    @BindView(R.id.progressBar)
    ProgressBar progress;

    @BindView(R.id.message)
    TextView message;

    public static InitializeFragment newInstance() {
        return new InitializeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained across recreation, so the latch from the first start survives. onCreateView
        // starts initialization only when there is no latch yet.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_initialize, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new presenter is built on every view creation, but it is only started from
        // startInitialization, which runs only while no latch exists yet.
        presenter = new InitializePresenter(this, new LicenseRepository(getActivity()));
        if (countDownLatch == null) {
            // Two tasks must finish before leaving this screen: the engine update and the activation check
            countDownLatch = new CountDownLatch(2);
            // The toolbar stays hidden and the drawer locked closed until openMainScreen shows the
            // toolbar again and, on the main pager path, unlocks the drawer.
            if (getActivity() != null && isAdded()) {
                ((MainActivity) getActivity()).hideToolbar();
            }
            ((MainActivity) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            startInitialization();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * The four calls before the post run on the caller's thread, in this order. startPresenter
     * needs the presenter that onCreateView creates before calling this method.
     */
    private void startInitialization() {

        ensureDefaultAlarm();
        applyAutomaticUpdate();
        startPresenter();
        registerApp();
        final UpdateManager updateManager = UpdateManager.getInstance();

        // The engine work runs on AppUtils.uiLooperThread. The SD card check comes first and may
        // clear saved scan state, then the engine directory is set and updates are downloaded into
        // it.
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                checkSdCardChange();
                Log.i(TAG, "run: engine not initialized, updating");
                updateManager.setDirectory(AVApplication.getEnginePath());
                updateManager.downloadUpdates(new UpdateListener() {

                    @Override
                    public void onProgress(String fileName, int bytesDownloaded, int totalBytes) {
                    }

                    @Override
                    public void onFinished(final Exception error) {

                        // The outcome depends on whether the engine loads from its path, not on
                        // the error argument. A failed load ends the activity even after a good
                        // download, while a download error with a loadable engine still lets
                        // startup go on.
                        if (!updateManager.updateFromPath(AVApplication.getEnginePath())) {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bound views become null once onDestroyView unbinds them,
                                    // so each one is checked before use.
                                    if (progress != null) {
                                        progress.setVisibility(View.INVISIBLE);
                                    }
                                    if (message != null) {
                                        message.setText(R.string.unable_to_download_virus_database);
                                    }
                                    // Waits 2000 ms so the message can be read before the activity
                                    // is finished; isAdded skips the finish if the fragment was
                                    // removed in the meantime. The latch is not counted down on
                                    // this path, so the main screen never opens.
                                    AVApplication.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isAdded()) {
                                                        getActivity().finish();
                                                    }
                                                }
                                            });
                                        }
                                    }, 2000);
                                }
                            });
                        } else {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (error == null) {
                                        Log.i(TAG, "run: engine initialized");
                                        countDownLatch.countDown();
                                        // With a count of 2, the first result to arrive leaves 1
                                        // and does nothing, and the second reaches 0 and opens the
                                        // main screen; here the open is posted again to the UI
                                        // thread.
                                        if (countDownLatch.getCount() == 0) {
                                            AppUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    openMainScreen();
                                                }
                                            });
                                        }
                                    } else {
                                        // The engine loaded but the download reported an error, so
                                        // the error is shown and the app goes on with the local
                                        // engine.
                                        if (message != null) {
                                            message.setText(R.string.unable_to_download_virus_database);
                                        }
                                        countDownLatch.countDown();
                                        if (countDownLatch.getCount() == 0) {
                                            openMainScreen();
                                        }
                                    }

                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing when the fragment is detached. A non-zero MainActivity.deepLinkTarget adds only
     * the scan report as a deep link. Otherwise the main pager, with argument tag 0, is committed
     * through the navigator, the drawer is unlocked and mainShown is set.
     */
    private void openMainScreen() {
        if (getActivity() != null && isAdded()) {
            ((MainActivity) getActivity()).showToolbar();
            if (MainActivity.deepLinkTarget != 0) {
                ((MainActivity) getActivity()).addDeepLink(ScanReportFragment.newInstance());
            } else {
                BaseFragment mainFragment = MainPagerFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("tag", 0);
                mainFragment.setArguments(args);
                ((MainActivity) getActivity()).getNavigator().commit(mainFragment, "MainFragment", true, 0, 0);
                ((MainActivity) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mainShown = true;
            }
        }
    }

    /**
     * Compares the external_sd_cards value stored before and after
     * FileItem.refreshExternalSdCards, with -1 standing for no stored value. Any difference clears
     * all saved scan state, so a refresh that stores a value where none existed also counts as a
     * change.
     */
    private void checkSdCardChange() {
        SharedPreferences prefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int value = prefs.getInt("external_sd_cards", -1);
        FileItem.refreshExternalSdCards(AVApplication.getContext());
        if (value != prefs.getInt("external_sd_cards", -1)) {
            ScanStateDbHelper.getInstance(AVApplication.getContext()).clearAll();
            Log.e(TAG, "checkForSdCardChange: changed");
        } else {
            Log.e(TAG, "checkForSdCardChange: not changed");
        }
    }

    private void startPresenter() {
        presenter.start();
    }

    @Override
    public void onInitStarted() {

    }

    @Override
    public void onInitFinished() {

    }

    @Override
    public void onActiveOptionCalculated(ActivationState activationState) {
        Log.e(TAG, "activeOptionCalculated: " + activationState.getOption() + " " + activationState.getLevel());
        // Refreshes the navigation adapter only while the fragment is attached, since getActivity
        // can be null once it is detached.
        if (getActivity() != null && isAdded()) {
            ((MainActivity) getActivity()).refreshNavigationAdapter();
        }
        if (activationState.getOption() == ActivationState.STATE_NONE) {
            Intent intent = new Intent(AVApplication.getContext(), AppInstalledService.class);
            AVApplication.getContext().stopService(intent);
        }
        // This is the activation half of the latch. If the engine result has already counted down,
        // this call reaches 0 and the main screen is opened on the UI thread.
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openMainScreen();
                }
            });
        }
    }

    /**
     * Reschedules the update job from the saved automatic_update setting on every start, using 4
     * when no setting is saved.
     */
    private void applyAutomaticUpdate() {
        SharedPreferences prefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE);
        SettingsRepositoryImpl.getInstance().scheduleUpdateJob(prefs.getInt("automatic_update",
                4));

    }

    /**
     * Runs only while default_alarm_set is false. It builds a 10:00:00 alarm with period 0 on day
     * values 2 and 6, writes the same values to preferences as hours, minutes, seconds, period and
     * the monday and friday flags, and schedules it.
     */
    private void ensureDefaultAlarm() {
        SharedPreferences prefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE);
        boolean defaultAlarmSet = prefs.getBoolean("default_alarm_set", false);
        if (!defaultAlarmSet) {
            AlarmDataModel model = new AlarmDataModel(0, 0, 0, 0, new HashSet<Integer>());
            SharedPreferences.Editor editor = prefs.edit();
            model.setHour(10);
            editor.putInt("hours", 10);
            model.setMinute(0);
            editor.putInt("minutes", 0);
            model.setSecond(0);
            editor.putInt("seconds", 0);
            model.setMeridiem(0);
            editor.putInt("period", 0);
            model.getDays().add(2);
            editor.putBoolean("monday", true);
            model.getDays().add(6);
            editor.putBoolean("friday", true);
            // Scheduling comes before the flag is written, so if scheduleScanAlarms throws,
            // nothing is committed and the next start tries again.
            SettingsRepositoryImpl.getInstance().scheduleScanAlarms(model);
            editor.putBoolean("default_alarm_set", true);
            // commit writes synchronously, so the flag and alarm values are stored before the
            // method returns.
            editor.commit();
        }
    }

    /**
     * Posts the report to uiLooperThread with a 2000 ms delay. It checks is_app_registered when it
     * runs and reports only while that flag is false.
     */
    private void registerApp() {
        Log.e(TAG, "run: post registering app runnable");
        AppUtils.uiLooperThread.postWithDelay(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = AVApplication.getContext().getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                boolean isRegistered = prefs.getBoolean("is_app_registered", false);
                if (!isRegistered) {
                    int organizationId = Integer.parseInt("9008");
                    // Each field falls back to a placeholder such as manufacturer, model or n/a
                    // when the platform value is null, so none of these strings reaches the report
                    // as null.
                    String manufacturer = AppUtils.capitalize(Build.MANUFACTURER) != null ? AppUtils.capitalize(Build.MANUFACTURER) : "manufacturer";
                    String model = AppUtils.capitalize(Build.MODEL) != null ? AppUtils.capitalize(Build.MODEL) : "model";
                    int sdkVersion = Build.VERSION.SDK_INT > 0 ? android.os.Build.VERSION.SDK_INT : 0;
                    String release = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "release";
                    String androidId = Settings.Secure.getString(AVApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) != null ? Settings.Secure.getString(AVApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID) : "n/a";
                    String iSO3Language = Locale.getDefault().getISO3Language() != null ? Locale.getDefault().getISO3Language() : "n/a";
                    String displayLanguage = Locale.getDefault().getDisplayLanguage() != null ? Locale.getDefault().getDisplayLanguage() : "n/a";
                    // deviceName joins manufacturer and model with a space. osVersion joins SDK
                    // level and release the same way, so SDK 29 with release "10" gives "29 10".
                    String deviceName = manufacturer + " " + model;
                    String osVersion = sdkVersion + " " + release;
                    String appVersion = AVApplication.getContext().getResources().getString(R.string.app_version);
                    Log.e(TAG, "run: registering app");
                    new ActivationClient(AVApplication.getContext()).reportInstallation(deviceName, osVersion, appVersion, organizationId, iSO3Language, displayLanguage, androidId, 1);
                }
            }
        }, 2000);
    }

}
