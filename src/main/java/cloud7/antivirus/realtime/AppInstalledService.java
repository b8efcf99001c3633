/*
 * Builds the watcher pipeline in onCreate and tears it down in onDestroy: a background
 * HandlerThread, a Handler on its looper, and a recursive file observer on external storage plus a
 * content observer on the external files uri, both given that handler. Each message the handler
 * receives carries a path or content uri under the key uri. scan resolves it to a file path and
 * passes it to ScanningService as a real-time scan. The ongoing notification keeps the service in
 * the foreground.
 */
package cloud7.antivirus.realtime;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.scanner.ScanningService;

/**
 * Active protection: a foreground service that, while it runs, watches external storage and the
 * media store and has every path they report scanned in real time.
 */
public class AppInstalledService extends Service {
    private HandlerThread watcherThread;
    private RecursiveFileObserver fileObserver;
    private MediaObserver mediaObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolving uris and starting scans happen on this thread, away from the main thread.
        watcherThread = new HandlerThread("protection");
        watcherThread.start();
        Handler handler = new Handler(watcherThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                scan(message.getData().getString("uri"));
            }
        };

        fileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), handler);
        fileObserver.startWatching();
        mediaObserver = new MediaObserver(handler);
        // Passing true also reports changes to descendant uris of the external files collection.
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mediaObserver);

        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        // Notification id 2; tapping it opens MainActivity.
        startForeground(2, new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.ap_enabled_button))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(open)
                .setOngoing(true)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and rebuilds the observers.
        return START_STICKY;
    }

    /** Starts a real-time scan of a file path or of the file behind a content uri. */
    private void scan(String uri) {
        String path = uri;
        if (uri.startsWith("content://")) {
            path = null;
            // Only the DATA column is requested; a null cursor or an empty result leaves path
            // null, and then no scan starts.
            Cursor cursor = getContentResolver().query(Uri.parse(uri), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path != null) {
            Intent scanIntent = new Intent(this, ScanningService.class);
            // Type 2 is the real-time kind in ScanReport's numbering.
            scanIntent.putExtra("scan_type", 2);
            scanIntent.putExtra("scan_data", path);
            scanIntent.putExtra("scan_data_type", "file");
            startService(scanIntent);
        }
    }

    @Override
    public void onDestroy() {
        // The observers stop before the thread quits, so no new messages are sent to a looper that
        // has ended.
        fileObserver.stopWatching();
        getContentResolver().unregisterContentObserver(mediaObserver);
        watcherThread.quit();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
