/*
 * Posts a notification saying the trial has expired. Tapping it opens MainActivity and removes the
 * notification.
 */
package cloud7.antivirus.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;

public class TrialExpiredAlarmReceiver extends BroadcastReceiver {

    private static String logTag = TrialExpiredAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(logTag, "onReceive: ");
        CharSequence message;

            message = context.getString(R.string.trial_version_expired_message);

        Intent pushNotificationClickedIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                pushNotificationClickedIntent, 0);

        // The title and ticker both use the short app name; the message text comes from
        // trial_version_expired_message.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name_short))
                .setTicker(context.getString(R.string.app_name_short))
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(2)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so a repeated alarm replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(0, notification);
    }
}
