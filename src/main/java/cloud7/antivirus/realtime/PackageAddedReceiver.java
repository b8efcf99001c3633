/*
 * Reacts to a package broadcast by asking ScanningService to scan the named package as an app,
 * unless the main activity is resumed or the package is in the trusted list.
 */
package cloud7.antivirus.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.control.TrustedApps;
import cloud7.antivirus.scanner.ScanningService;

public class PackageAddedReceiver extends BroadcastReceiver {

    private static final String TAG = PackageAddedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // drop the "package:" prefix of the data string
        String data = intent.getDataString().substring(8);
        // For data "package:com.example.app" the name is "com.example.app", which is both the
        // trusted-list key and the scan data.
        Log.e(TAG, "onReceive: " + data);
        if(!MainActivity.resumed && !TrustedApps.trustedPackages.contains(data)) {
            Intent scanIntent = new Intent(context, ScanningService.class);
            scanIntent.putExtra("scan_type", 2);
            scanIntent.putExtra("scan_data", data);
            scanIntent.putExtra("scan_data_type", "app");
            context.startService(scanIntent);
        }
    }
}
