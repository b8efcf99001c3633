/*
 * Watches a content URI. On the first change reported in the process, it asks the media scanner to
 * scan the external storage root. For each completed scan with a URI, while the main activity is
 * not resumed, it posts a message holding that URI to the handler given at construction, delayed
 * 100 ms. The static scanned flag is shared by all instances, so later changes only log.
 */
package cloud7.antivirus.realtime;

import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.MainActivity;

public class MediaObserver extends ContentObserver {

    private final Handler handler;
    /**
     * Static, so once any instance has requested a scan, no instance requests another for the life
     * of the process.
     */
    public static boolean scanned = false;
    private static final String TAG = MediaObserver.class.getSimpleName();

    public MediaObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Notifications caused by this observer itself are delivered too.
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The single-argument form is routed through the URI form with a null URI, so both follow
        // the same rule.
        this.onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        if (!scanned) {
            this.scanExternalStorage(Uri.fromFile(Environment.getExternalStorageDirectory()));
            // The flag is set right after the asynchronous scan is requested, before that scan
            // completes.
            scanned = true;
        }
        Log.e(TAG, "onChange: " + uri);

    }

    private void scanExternalStorage(final Uri filePathToScan) {
        if (filePathToScan != null && filePathToScan.getPath() != null) {
            // No MIME types are given, and the client learns about each finished path through
            // onScanCompleted.
            MediaScannerConnection.scanFile(AVApplication.getInstance(), new String[]{filePathToScan.getPath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e(MediaObserver.TAG, "onScanCompleted " + path);
                            if (uri != null && !MainActivity.resumed && handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("uri", uri.toString());
                                message.setData(bundle);
                                // The uri is the token, so a burst of completions for one uri
                                // within 100 ms delivers it once, and other pending messages stay.
                                message.obj = bundle.getString("uri").intern();
                                handler.removeCallbacksAndMessages(message.obj);
                                handler.sendMessageDelayed(message, 100);
                            }
                        }
                    });
        }
    }
}
