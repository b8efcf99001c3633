/*
 * Starts a scheduled scan from a Firebase job dispatcher job. Each run first queues itself again
 * about six hours later. It then compares now with the scan time stored in
 * state_shared_preferences. If today's weekday is enabled and AVApplication allows scheduled
 * scans, it starts ScanningService with scan_type 0. The chain of one-shot jobs works as a
 * repeating timer.
 */
package cloud7.antivirus.alarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.R;
import cloud7.antivirus.scanner.ScanningService;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

public class ScheduledScanJobService extends JobService {

    private static final String logTag = ScheduledScanJobService.class.getSimpleName();


    public ScheduledScanJobService() {
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(logTag, "onStartJob: fired");
        SharedPreferences prefs = getSharedPreferences("state_shared_preferences", 0);

        //check if week day is enabled
        int isDayEnabled = 0;
        Calendar currentDateTime = Calendar.getInstance();
        int currentDayInWeek = currentDateTime.get(Calendar.DAY_OF_WEEK);

        // The calendar which will save the date of the alarm
        Calendar alarmDateTime = Calendar.getInstance();

        // HOUR is the 12-hour field, so hours is read as 0 to 11, and the half of the day comes
        // from period through AM_PM. The date stays today's.
        alarmDateTime.set(Calendar.HOUR, prefs.getInt("hours", 0));
        alarmDateTime.set(Calendar.MINUTE, prefs.getInt("minutes", 0));
        alarmDateTime.set(Calendar.SECOND, 0);
        alarmDateTime.set(Calendar.AM_PM, prefs.getInt("period", 0));

        Log.e(logTag, "setScheduledScanAlarms: " + alarmDateTime.toString());
        long alarmTimeMillis = alarmDateTime.getTimeInMillis();
        long nowMillis = Calendar.getInstance().getTimeInMillis();

        // Negative once today's scan time has passed. For example, a scan time of 9:00 AM and a
        // run at 10:30 AM give millis = -5,400,000, which lies inside the six-hour range checked
        // below.
        long millis = alarmTimeMillis - nowMillis;

        Log.e(logTag, "setScheduledScanAlarms: scheduling in " + 6 + "hours");
        //schedule a job again, 6 hours from now
        FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // The fixed tag with setReplaceCurrent(true) makes each run replace any pending job of
        // this kind, so only one stays queued. mustSchedule throws if the dispatcher cannot
        // schedule it.
        jobDispatcher.mustSchedule(jobDispatcher.newJobBuilder()
                .setService(ScheduledScanJobService.class)
                .setTag("scheduled-scan-alarm-job")
                .setRecurring(false)
                .setLifetime(2)
                //run job 6 hours from now with window of 5 minutes
                .setTrigger(Trigger.executionWindow(6 * 60 * 60, 6 * 60 * 60 + 5 * 60))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build());


        //check if we should trigger alarm for this weekday
        if (currentDayInWeek == Calendar.SUNDAY && prefs.getBoolean("sunday", false))
            isDayEnabled = 1;
        // Monday and Friday default to true, so with no saved choice scans run only on those two
        // days.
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

        // The scan starts on the first run after the scheduled time, which falls within 6 hours
        // of it. Unlike AlarmReceiver the service is started without a wake lock.
        boolean shouldFire = millis <= 0 && millis > -6 * 60 * 60 * 1000L;
        if (isDayEnabled != 0 && shouldFire && AVApplication.isScheduledScanAllowed()) {
            Log.e(logTag, "onReceive: " + currentDateTime.getTime().toString());
            Toast.makeText(this, getString(R.string.app_name) + getString(R.string.scheduled_scan_started), Toast.LENGTH_SHORT).show();
            Intent scanIntent = new Intent(this, ScanningService.class);
            scanIntent.putExtra("scan_type", 0);
            startService(scanIntent);
        }

        // false tells the dispatcher this job's work is done; the scan itself goes on in
        // ScanningService.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means a stopped run is not rescheduled by the dispatcher.
        return false;
    }
}
