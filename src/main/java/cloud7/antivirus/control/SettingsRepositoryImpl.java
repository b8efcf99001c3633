/*
 * Implements the settings repository on one private SharedPreferences file, the scan-state
 * database, the alarm and job schedulers and the update engine. Most interface methods post their
 * work to an AppUtils looper thread, read or write there, then hand the result to the caller's
 * callback through AppUtils.runOnUiThread. saveSchedule stores the time and weekdays and then arms
 * the scan alarm through scheduleScanAlarms. setAutoUpdateInterval stores the mode and then
 * reschedules the database-update job through scheduleUpdateJob. loadSchedule and
 * loadProtectionSettings read the keys those setters write and fall back to fixed defaults.
 */
package cloud7.antivirus.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.Permissions;
import cloud7.antivirus.R;
import cloud7.antivirus.alarm.AlarmReceiver;
import cloud7.antivirus.alarm.UpdateDbJobService;
import cloud7.antivirus.database.ScanStateDbHelper;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ScanState;
import cloud7.antivirus.model.AppSettings;
import cloud7.antivirus.model.FileItem;
import cloud7.antivirus.realtime.AppInstalledService;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.archive.UpdateListener;
import cloud7.archive.UpdateManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.jsoup.Jsoup;

public class SettingsRepositoryImpl implements SettingsRepository {
    private static final String TAG = SettingsRepositoryImpl.class.getSimpleName();
    private static SettingsRepositoryImpl instance;
    private final Context context;

    private SettingsRepositoryImpl(Context context) {
        this.context = context;
    }
    /**
     * Creates the instance lazily from AVApplication.getContext(), so that context must be
     * available before the first call. Later calls return the same object.
     */
    public static SettingsRepositoryImpl getInstance() {
        if (null == instance) {
            Log.i(TAG,"create REPO_INSTANCE ");
            instance = new SettingsRepositoryImpl(AVApplication.getContext());
        }
        Log.i(TAG,"return REPO_INSTANCE");
        return instance;
    }

    /**
     * Persists the schedule, arms the next alarm, then reports how many days were chosen. Each
     * weekday gets its own boolean key, set from whether the day set contains that Calendar
     * constant. Days missing from the set are therefore stored as false rather than keeping their
     * previous value.
     */
    @Override
    public void saveSchedule(final AlarmDataModel schedule, final ScheduleSizeCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = context
                        .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                // Save it in shared preferences
                editor.putInt("hours", schedule.getHour());
                editor.putInt("minutes", schedule.getMinute());
                editor.putInt("seconds", schedule.getSecond());
                editor.putInt( "period", schedule.getMeridiem());
                editor.putBoolean("monday",schedule.getDays().contains(Calendar.MONDAY));
                editor.putBoolean("tuesday",schedule.getDays().contains(Calendar.TUESDAY));
                editor.putBoolean("wednesday",schedule.getDays().contains(Calendar.WEDNESDAY));
                editor.putBoolean("thursday",schedule.getDays().contains(Calendar.THURSDAY));
                editor.putBoolean("friday",schedule.getDays().contains(Calendar.FRIDAY));
                editor.putBoolean("saturday",schedule.getDays().contains(Calendar.SATURDAY));
                editor.putBoolean("sunday",schedule.getDays().contains(Calendar.SUNDAY));
                // commit writes synchronously, so the schedule is stored before the alarm is armed
                // and the callback runs. Its boolean result is not checked.
                editor.commit();
                // Only the time fields reach the alarm; the weekday keys are read back by
                // loadSchedule.
                scheduleScanAlarms(schedule);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSize(schedule.getDays().size());
                    }
                });

            }
        });

    }

    /**
     * Rebuilds an AlarmDataModel from the keys saveSchedule writes. With nothing saved yet, the
     * defaults give 10:00:00 with period 0, which Calendar.AM_PM treats as AM, on Monday and
     * Friday only.
     */
    @Override
    public void loadSchedule(final ScheduleCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);

                final AlarmDataModel model = new AlarmDataModel();
                model.setHour(sharedPreferences.getInt("hours", 10));
                model.setMinute(sharedPreferences.getInt("minutes", 0));
                model.setSecond(sharedPreferences.getInt("seconds", 0));
                model.setMeridiem(sharedPreferences.getInt("period", 0));
                // Days are collected as Calendar weekday constants, the same form saveSchedule
                // tests with contains, so saving and then loading yields the same weekdays.
                HashSet<Integer> days = new HashSet<>();
                if (sharedPreferences.getBoolean("monday", true)) {
                    days.add(Calendar.MONDAY);
                }
                if (sharedPreferences.getBoolean("tuesday", false)) {
                    days.add(Calendar.TUESDAY);
                }
                if (sharedPreferences.getBoolean("wednesday", false)) {
                    days.add(Calendar.WEDNESDAY);
                }
                if (sharedPreferences.getBoolean("thursday", false)) {
                    days.add(Calendar.THURSDAY);
                }
                if (sharedPreferences.getBoolean("friday", true)) {
                    days.add(Calendar.FRIDAY);
                }
                if (sharedPreferences.getBoolean("saturday", false)) {
                    days.add(Calendar.SATURDAY);
                }
                if (sharedPreferences.getBoolean("sunday", false)) {
                    days.add(Calendar.SUNDAY);
                }
                model.setDays(days);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSchedule(model);
                    }
                });

            }
        });

    }

    /**
     * Lists the folder's children with FileItem.listChildren on the looper thread and hands the
     * list back through AppUtils.runOnUiThread.
     */
    @Override
    public void listFolder(final FileItem folder, final FolderCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                final List<FileItem> children = FileItem.listChildren(AVApplication.getContext(),folder);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChildren(children);
                    }
                });

            }
        });

    }

    /**
     * Replaces the stored scan state after a 500 ms delay on the scan looper rather than the
     * settings looper. clearAll runs first so that rows from an earlier save cannot mix with the
     * new stack and selection. The callback receives the value returned by saveSelectedFiles, cast
     * to int.
     */
    @Override
    public void saveScanState(final ScanState state, final SaveCountCallback callback) {
         AppUtils.scanLooperThread.postWithDelay(new Runnable() {
            @Override
            public void run() {
                ScanStateDbHelper scanStateDb = ScanStateDbHelper.getInstance(AVApplication.getContext());
                        scanStateDb.clearAll();
                        scanStateDb.saveStack(state.getFolderStack());
                int count =(int) scanStateDb.saveSelectedFiles(state.getSelectedFiles());

                AppUtils.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          callback.onSaved(count);
                      }
                  });
            }
        },500);

    }

    /**
     * Restores the folder stack and selected files written by saveScanState. When no stack is
     * stored, a new stack holding only FileItem.root is used, so the returned state holds at least
     * one folder.
     */
    @Override
    public void loadScanState(final ScanStateCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                ScanStateDbHelper scanStateDb = ScanStateDbHelper.getInstance(AVApplication.getContext());
                Stack<FileItem> stack = new Stack<FileItem>();
                if (scanStateDb.loadStack().size() > 0) {
                    stack = scanStateDb.loadStack();
                } else {
                    stack.push(FileItem.root(context));
                }
                final ScanState state = new ScanState(stack,scanStateDb.loadSelectedFiles());
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanState(state);
                    }
                });

            }
        });

    }

    /**
     * Reads the three protection settings with their defaults: scan_behavior false,
     * active_protection true, and automatic_update 4, which scheduleUpdateJob maps to a 24-hour
     * period.
     */
    @Override
    public void loadProtectionSettings(final ProtectionSettingsCallback callback) {

        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences",
                        Context.MODE_PRIVATE);
                 boolean  scanBehavior = sharedPreferences.getBoolean("scan_behavior",false);
                 boolean  activeProtection = sharedPreferences.getBoolean("active_protection", true);
                int  autoUpdateMode = sharedPreferences.getInt("automatic_update", 4);
                final AppSettings settings = new AppSettings( scanBehavior, activeProtection, autoUpdateMode);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSettings(settings);
                    }
                });
            }
        });

    }

    /**
     * Stores the flag, then starts or stops AppInstalledService to match it. The callback receives
     * the requested value, not a report of the service's actual state.
     */
    @Override
    public void setActiveProtection(final boolean enabled, final ActiveProtectionCallback callback) {
     AppUtils.uiLooperThread.post(new Runnable() {
         @Override
         public void run() {
             SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences",
                     Context.MODE_PRIVATE).edit();
             editor.putBoolean("active_protection", enabled);
             editor.commit();
             if (!enabled) {
                 Intent realtimeIntent = new Intent(context, AppInstalledService.class);
                 context.stopService(realtimeIntent);
             } else {
                 Intent realtimeIntent = new Intent(context, AppInstalledService.class);
                 context.startService(realtimeIntent);
             }
             AppUtils.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     callback.onResult(enabled);
                 }
             });
         }
     });
    }

    /**
     * Stores the mode under automatic_update, the key loadProtectionSettings reads, then
     * reschedules or cancels the update job before confirming the mode to the callback.
     */
    @Override
    public void setAutoUpdateInterval(final int autoUpdateMode, final AutoUpdateCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
         SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences",
                 Context.MODE_PRIVATE).edit();
         editor.putInt("automatic_update", autoUpdateMode);
         editor.commit();
         scheduleUpdateJob(autoUpdateMode);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInterval(autoUpdateMode);
                    }
                });

            }
     });

    }
    /**
     * Arms one scan alarm at the stored time of day: today if that moment is still ahead,
     * otherwise tomorrow. It then sets new_alarm_scheduled in the same preferences file.
     */
    public void scheduleScanAlarms(AlarmDataModel schedule) {

        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field (0 to 11), so the AM_PM value chooses morning or
        // afternoon. The date and milliseconds stay those of the current moment.
        calendar.set(Calendar.AM_PM, schedule.getMeridiem());
        calendar.set(Calendar.HOUR, schedule.getHour());
        calendar.set(Calendar.MINUTE, schedule.getMinute());
        calendar.set(Calendar.SECOND, schedule.getSecond());
        Log.e(TAG, "setScheduledScanAlarms - calendar: " + calendar.toString());
        long targetTimeMillis = calendar.getTimeInMillis();
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        long millisDiff = targetTimeMillis - nowMillis;
        // A target at or before now is moved one day (86400000 ms) ahead. Example: at 14:00, a
        // 10:00 AM target gives -14400000 ms, and -14400000 + 86400000 = 72000000 ms, which is 20
        // hours later, 10:00 tomorrow.
        if (millisDiff <= 0L) {
            millisDiff = 86400000L + millisDiff;
        }
        Intent serviceIntent = new Intent(context, AlarmReceiver.class);
        // The fixed request code 12345 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
        // every call. AlarmManager therefore replaces the previous alarm instead of adding
        // another.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // On API 23 and later the exact alarm may fire even while the device is idle. On API 19 to
        // 22 it is exact but one-shot. Only older versions use setRepeating with
        // AlarmReceiver.periodMillis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millisDiff + nowMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millisDiff + nowMillis, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, millisDiff + nowMillis, AlarmReceiver.periodMillis, pendingIntent);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("new_alarm_scheduled", true);
        editor.commit();
    }

    /**
     * Maps the update mode to a period and schedules the recurring job tagged update-db-alarm-job,
     * or cancels it when the mode is 0. Modes 1 to 5 give 3, 6, 12, 24 and 48 hours, so mode 4
     * gives 86400 seconds.
     */
    public void scheduleUpdateJob(int autoUpdateMode) {
        final int periodSeconds;
        switch (autoUpdateMode) {
            case 1:
                periodSeconds = 3 * 3600;
                break;
            case 2:
                periodSeconds = 6 * 3600;
                break;
            case 3:
                periodSeconds = 12 * 3600;
                break;
            case 4:
                periodSeconds = 24 * 3600;
                break;
            case 5:
                periodSeconds = 48 * 3600;
                break;
            default:
                periodSeconds = 0;

        }
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        if (autoUpdateMode != 0) {
            // The trigger window runs from the period to 15 minutes past it; for mode 2 that is
            // 21600 to 22500 seconds. setReplaceCurrent with the fixed tag makes a new schedule
            // replace the existing job rather than run beside it.
            Job job = dispatcher.newJobBuilder()
                    .setService(UpdateDbJobService.class)
                    .setTag("update-db-alarm-job")
                    .setRecurring(true)
                    .setLifetime(2)
                    .setTrigger(Trigger.executionWindow(periodSeconds, periodSeconds + 15 * 60))
                    .setReplaceCurrent(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(new int[]{1})
                    .build();
            Log.e(TAG, "setScheduledUpdateAlarms: job scheduled " + periodSeconds);
            // mustSchedule throws when scheduling fails instead of returning a result code.
            dispatcher.mustSchedule(job);
        } else {
            Log.e(TAG, "setScheduledUpdateAlarms: cancel");
            // Cancelling by the same tag removes the job scheduled by an earlier call.
            dispatcher.cancel("update-db-alarm-job");
        }
    }

    /**
     * Fetches the store listing for this app's package name with a 30 second timeout and reads the
     * own text of the first element matching div[itemprop=softwareVersion]. Any exception is
     * caught, including the one raised when first() finds no match and returns null, so the
     * callback then receives newVersion's initial value.
     */
    @Override
    public void fetchStoreVersion(final VersionCallback callback) {
    AppUtils.uiLooperThread.post(new Runnable() {
        @Override
        public void run() {
            String newVersion = "";
            try {
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getString(R.string.package_name) + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String version = newVersion;
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onVersion(version);
                }
            });
        }
    });

    }
    /**
     * Reads versionName of this app's own package. If getPackageInfo throws NameNotFoundException,
     * the callback receives null.
     */
    @Override
    public void fetchInstalledVersion(final VersionCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                String versionName = null;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch ( PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final String version = versionName;
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVersion(version);
                    }
                });
            }
        });

    }
    /**
     * Runs on the calling thread. The context comes from AVApplication.getContext(), and
     * startActivity from outside an Activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void openStorePage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Permissions.StoreLinks.PLAY_STORE_URL));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
    }

    /**
     * Downloads engine updates through UpdateManager and reloads the engine from
     * AVApplication.getEnginePath() only when the download finished without error. The callback
     * gets true in that case and false otherwise.
     */
    @Override
    public void initScanEngine(final EngineLoadCallback callback) {
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                // onProgress is ignored; only the final onFinished call decides the result.
                UpdateManager.getInstance().downloadUpdates(new UpdateListener() {
                    @Override
                    public void onProgress(String message, int count, int total) {
                    }

                    @Override
                    public void onFinished(final Exception error) {
                        // a null error means the download succeeded
                        if (error == null) {
                            // The reload runs on the listener's thread before the result is
                            // posted, so a true result is delivered only after updateFromPath
                            // returns.
                            UpdateManager.getInstance().updateFromPath(AVApplication.getEnginePath());
                        }
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error == null) {
                                    callback.onLoaded(true);
                                } else {
                                    callback.onLoaded(false);

                                }
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Reports the engine version and update date. A signature count of 0 triggers a load from the
     * engine path first; otherwise the values already held by UpdateManager are returned.
     */
    @Override
    public void getEngineState(final EngineStateCallback callback) {
     AppUtils.uiLooperThread.post(new Runnable() {
         @Override
         public void run() {
             if (UpdateManager.getInstance().getSignatureCount() == 0) {
                 UpdateManager.getInstance().updateFromPath(AVApplication.getEnginePath());
             }
             final String state = UpdateManager.getInstance().getVersion();
             final Date updateDate = UpdateManager.getInstance().getUpdateDate();
             Log.e(TAG, "get engine state: " + state + updateDate + " " + UpdateManager.getInstance().getSignatureCount());

             AppUtils.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     callback.onState(state, updateDate);
                 }
             });

         }
     });

    }

}
