package cloud7.antivirus.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.R;
import cloud7.antivirus.scanner.ScanningService;

import java.util.Calendar;

/**
 * Fires a scheduled scan on enabled weekdays and re-arms itself one period later on every
 * delivery.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    private static final String logTag = AlarmReceiver.class.getSimpleName();
    private boolean shouldFire;
    public static long periodMillis = AlarmManager.INTERVAL_DAY;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(logTag, "onReceive");
        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", 0);
        boolean hasJustBeenScheduled = prefs.getBoolean("new_alarm_scheduled", false);

        //check if week day is enabled
        int isDayEnabled = 0;
        Calendar currentDateTime = Calendar.getInstance();
        int currentDayInWeek = currentDateTime.get(Calendar.DAY_OF_WEEK);
        long currentTimeMillis = currentDateTime.getTimeInMillis();

        // The calendar which will save the date of the alarm
        Calendar alarmDateTime = Calendar.getInstance();
        // HOUR is the 12-hour field, 0 to 11, and AM_PM picks the half. For example, hours 7 with
        // period 1 gives 19:00 today.
        alarmDateTime.set(Calendar.HOUR, prefs.getInt("hours", 0));
        alarmDateTime.set(Calendar.MINUTE, prefs.getInt("minutes", 0));
        alarmDateTime.set(Calendar.SECOND, 0);
        alarmDateTime.set(Calendar.AM_PM, prefs.getInt("period", 0));
        long alarmTimeMillis = alarmDateTime.getTimeInMillis();

        //schedule an alarm again, a day from the scheduled time or a day from now
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 12345 with the same target gives the same PendingIntent. Setting it
        // replaces the pending alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context, 12345, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        long nextAlarmToScheduleMillis;
        // Example: the alarm is at 19:00 and this runs at 19:02. 19:00 plus one day is still
        // ahead, so the next alarm is 19:00 tomorrow and the time does not drift. If now is
        // already past that, it is now plus one day.
        if (alarmTimeMillis + periodMillis > currentTimeMillis) {
            nextAlarmToScheduleMillis = alarmTimeMillis + periodMillis;
        } else {
            nextAlarmToScheduleMillis = currentTimeMillis + periodMillis;
        }


        // The next alarm is set before deciding whether to scan, so the chain continues even on
        // disabled days. Below KitKat nothing is re-armed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wake up the device to fire the alarm at the next scheduled time, also while idle
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,// Wakes up the device in Doze Mode
                    nextAlarmToScheduleMillis,
                    alarmIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Wake up the device to fire a one-time exact alarm at the next scheduled time
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    nextAlarmToScheduleMillis,
                    alarmIntent);
        }


        // 1000 * 60 * 5 = 300000 ms. A scan is skipped only on the first delivery after scheduling
        // and only when that delivery is more than 5 minutes late.
        if (currentTimeMillis - alarmTimeMillis > (1000 * 60 * 5) && hasJustBeenScheduled) {
            //alarm is more than 5 minutes in the past so we decide not to fire it because
            //it was just scheduled
            Log.e(logTag, "onReceive: past alarm, not firing");
            shouldFire = false;
        } else {
            Log.e(logTag, "onReceive: present alarm, firing!");
            shouldFire = true;
        }

        //check if we should trigger alarm for this weekday
        if (currentDayInWeek == Calendar.SUNDAY && prefs.getBoolean("sunday", false))
            isDayEnabled = 1;
        // With no stored preference, only Monday and Friday count as enabled.
        if (currentDayInWeek == Calendar.MONDAY && prefs.getBoolean("monday", true))
            isDayEnabled = 1;
        if (currentDayInWeek == Calendar.TUESDAY && prefs.getBoolean("tuesday", false))
            isDayEnabled = 1;
        if (currentDayInWeek == Calendar.WEDNESDAY && prefs.getBoolean("wednesday", false))
            isDayEnabled = 1;
        if (currentDayInWeek == Calendar.THURSDAY && prefs.getBoolean("thursday", false))
            isDayEnabled = 1;
        if (currentDayInWeek == Calendar.FRIDAY && prefs.getBoolean("friday", true))
            isDayEnabled = 1;
        if (currentDayInWeek == Calendar.SATURDAY && prefs.getBoolean("saturday", false))
            isDayEnabled = 1;

        if (isDayEnabled != 0 && shouldFire && AVApplication.isScheduledScanAllowed()) {
            Log.e(logTag, "onReceive: " + currentDateTime.getTime().toString());
            Toast.makeText(context, context.getString(R.string.app_name) + context.getString(R.string.scheduled_scan_started), Toast.LENGTH_SHORT).show();
            Intent scanIntent = new Intent(context, ScanningService.class);
            scanIntent.putExtra("scan_type", 0);
            // Holds a wake lock until completeWakefulIntent is called with this intent.
            startWakefulService(context, scanIntent);
        }

        // Cleared after the lateness check, so only the first delivery after scheduling can be
        // suppressed.
        if (hasJustBeenScheduled) {
            SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", 0).edit();
            editor.putBoolean("new_alarm_scheduled", false);
            editor.commit();
        }

    }

}
