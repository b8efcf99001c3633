/*
 * Handles the database update alarm. It reads the chosen update frequency, then either re-arms
 * itself one interval ahead or cancels the alarm when updates are off. On the shared UI looper
 * thread it then downloads updates and applies them when the download ends. Each alarm thus plans
 * the next one.
 */
package cloud7.antivirus.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import cloud7.antivirus.utilities.AppUtils;
import cloud7.archive.UpdateListener;
import cloud7.archive.UpdateManager;

public class ScheduledUpdateReceiver extends BroadcastReceiver {

    private static final String logTag = ScheduledUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(logTag, "onReceive: update_database");

        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE);

        // automatic_update holds a frequency index: 0 is off, and 1 to 5 map to 3, 6, 12, 24 and
        // 48 hours below.
        int updateFrequency = prefs.getInt("automatic_update", 0);
        long intervalMillis;

        switch (updateFrequency) {
            case 1:
                intervalMillis = AlarmManager.INTERVAL_HOUR * 3;
                break;
            case 2:
                intervalMillis = AlarmManager.INTERVAL_HOUR * 6;
                break;
            case 3:
                intervalMillis = AlarmManager.INTERVAL_HOUR * 12;
                break;
            case 4:
                intervalMillis = AlarmManager.INTERVAL_DAY;
                break;
            case 5:
                intervalMillis = AlarmManager.INTERVAL_DAY * 2;
                break;
            default:
                intervalMillis = 0;
                break;
        }

        //set alarm for next update, and set update manager to download and install updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and FLAG_UPDATE_CURRENT yield the same PendingIntent each time, so
        // setExact replaces the earlier alarm and cancel removes it.
        PendingIntent alarmIntentInMainService = PendingIntent.getBroadcast(context,
                32145,
                new Intent(context, ScheduledUpdateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if(updateFrequency == 0) {
            alarmManager.cancel(alarmIntentInMainService);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Below KitKat no next alarm is set.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, alarmIntentInMainService);
            }
        }

        // The download runs even when updateFrequency is 0, since it sits outside the branch
        // above.
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().downloadUpdates(new UpdateListener() {
                    @Override
                    public void onProgress(String fileName, int bytesDownloaded, int totalBytes) {

                    }

                    @Override
                    public void onFinished(Exception error) {
                        Log.i(logTag, "onCompleted: ");
                        // Updates are applied from onFinished. onProgress ignores progress reports.
                        UpdateManager.getInstance().applyUpdates();
                    }
                });
            }
        });
    }

}
