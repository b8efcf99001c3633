/*
 * Runs on a broadcast to restore background work from saved preferences. It starts the
 * app-installed service in foreground mode when active protection is on. It schedules the next
 * daily alarm for AlarmReceiver at the saved time and records that a new alarm was scheduled. It
 * then reschedules the update job with the saved automatic-update value.
 */
package cloud7.antivirus.realtime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.control.SettingsRepositoryImpl;
import cloud7.antivirus.alarm.AlarmReceiver;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String TAG = BootCompletedReceiver.class.getSimpleName();
    public static long DAY_MILLIS = 86400000l;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Active protection counts as on when the preference was never saved.
        if (preferences.getBoolean("active_protection", true)) {
            Intent startIntent = new Intent(context, AppInstalledService.class);
            startIntent.setAction("shieldapps.mobileantivirus.action.startforeground");
            context.startService(startIntent);
        }

        // hours is a 12-hour value and period selects AM or PM on today's date, so the defaults of
        // zero give 12:00 AM today, and stored 8, 30 and 1 give 20:30 today.
        Calendar calendar = Calendar.getInstance();
        int hours = preferences.getInt("hours", 0);
        int minutes = preferences.getInt("minutes", 0);
        int period = preferences.getInt("period", 0);
        calendar.set(Calendar.HOUR, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, period);

        long alarmTime = calendar.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // For a 20:30 alarm computed at 21:00, diff is minus 30 minutes; one added day moves the
        // alarm to 20:30 tomorrow.
        long diff = alarmTime - currentTime;
        // time already passed today: schedule for tomorrow
        if (diff <= 0) diff += DAY_MILLIS;


        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT makes each run replace the same pending
        // broadcast rather than add another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From M the alarm is a one-shot exact alarm that also fires in idle mode, from KitKat a
        // one-shot exact alarm, and before KitKat a repeating alarm every
        // AlarmReceiver.periodMillis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTime + diff, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTime + diff, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + diff, AlarmReceiver.periodMillis, pendingIntent);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("new_alarm_scheduled",true);
        // commit writes the flag synchronously before the update job is scheduled.
        editor.commit();

        SettingsRepositoryImpl.getInstance().scheduleUpdateJob(preferences.getInt("automatic_update", 0));
    }


}
