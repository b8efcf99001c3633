/*
 * Holds process-wide state that onCreate sets up once: the application instance, a main-thread
 * Handler, and the engine directory handed to UpdateManager. The licence state lives in two
 * integers in state_shared_preferences. Every call reads them back into a new ActivationState
 * instead of caching them, so isLicenseValid, isFullVersion and the three scan and protection
 * gates always see the latest stored value. Storing a trial with days left also sets a wake-up
 * alarm that fires TrialExpiredAlarmReceiver when those days run out.
 */
package cloud7.antivirus;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cloud7.antivirus.alarm.TrialExpiredAlarmReceiver;
import cloud7.antivirus.model.ActivationState;
import cloud7.archive.UpdateManager;

import java.io.File;

/**
 * The application: its context and main-thread handler for every class, the engine directory,
 * and the licence state, kept in state_shared_preferences.
 */
public class AVApplication extends Application {
    /**
     * 24 h × 60 min × 60 s × 1000 ms.
     */
    private static final long DAY_MILLIS = 86400000L;

    /**
     * Set in onCreate; getContext and preferences dereference it, so they need onCreate to have
     * run first.
     */
    private static AVApplication instance;
    private static Handler handler;
    private static String enginePath;
    private static boolean trialMode;
    private static boolean notActivated;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // mkdirs does nothing when the folder already exists, so every launch reuses the same path
        // before UpdateManager is pointed at it.
        File engineDirectory = new File(getFilesDir(), "engine");
        engineDirectory.mkdirs();
        enginePath = engineDirectory.getAbsolutePath();
        UpdateManager.getInstance().setDirectory(enginePath);
    }

    public static AVApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Handler getHandler() {
        return handler;
    }

    /** The directory of the virus definitions, where UpdateManager downloads and loads them. */
    public static String getEnginePath() {
        return enginePath;
    }

    private static SharedPreferences preferences() {
        return getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /** The stored licence state; nothing stored is STATE_NONE. A trial's level is its days left, -1 when expired. */
    public static ActivationState getActivationState() {
        ActivationState state = new ActivationState();
        state.setOption(preferences().getInt("current_active_option", ActivationState.STATE_NONE));
        state.setLevel(preferences().getInt("current_active_level", 0));
        return state;
    }

    /** Stores the licence state; a trial with days left arms the trial-expiry alarm for its last day. */
    public static void setActivationState(ActivationState state) {
        // commit writes to disk before returning, so the stored state is saved before the alarm is
        // set.
        preferences().edit()
                .putInt("current_active_option", state.getOption())
                .putInt("current_active_level", state.getLevel())
                .commit();

        // Only a trial with at least one day left sets the alarm; a level of 0 or -1 skips it.
        if (state.getOption() == ActivationState.STATE_EXPIRED && state.getLevel() > 0) {
            // Request code 0 with the same receiver gives a matching PendingIntent on every call,
            // so AlarmManager.set replaces the earlier trial alarm instead of adding another.
            PendingIntent expired = PendingIntent.getBroadcast(getContext(), 0,
                    new Intent(getContext(), TrialExpiredAlarmReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            // DAY_MILLIS is a long, so the product is a long and cannot overflow an int; a level
            // of 3 schedules the broadcast 259200000 ms from now.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + state.getLevel() * DAY_MILLIS, expired);
        }
    }

    /** An unexpired trial, an activated code or a subscription. */
    public static boolean isLicenseValid() {
        ActivationState state = getActivationState();
        // Level 0, the trial's last day, still passes and only -1 fails: STATE_EXPIRED with level
        // 0 gives true, with level -1 gives false.
        return isFullVersion() || (state.getOption() == ActivationState.STATE_EXPIRED && state.getLevel() >= 0);
    }

    /**
     * The scan, scheduled-scan and protection gates all defer to isLicenseValid, so they open and
     * close together.
     */
    public static boolean isScanAllowed() {
        return isLicenseValid();
    }

    public static boolean isScheduledScanAllowed() {
        return isLicenseValid();
    }

    public static boolean isProtectionSupported() {
        return isLicenseValid();
    }

    /** An activated code or a subscription. */
    public static boolean isFullVersion() {
        int option = getActivationState().getOption();
        return option == ActivationState.STATE_CODE_ACTIVATED || option == ActivationState.STATE_SUBSCRIBED;
    }

    public static void setTrialMode(boolean trial) {
        trialMode = trial;
    }

    public static void setNotActivated(boolean value) {
        notActivated = value;
    }
}
