/*
 * Turns scan requests into intents for ScanningService through a lazily created singleton that
 * keeps the context from AVApplication. Both methods go through startService, so a stop request
 * reaches the service as another start command carrying extra keys rather than through
 * stopService.
 */
package cloud7.antivirus.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.scanner.ScanningService;

public class ScanControllerImpl implements ScanController {

    private static final String TAG = ScanControllerImpl.class.getSimpleName();
    private static ScanControllerImpl instance;
    private final Context context;

    private ScanControllerImpl(Context context) {
        this.context = context;
    }
    /**
     * Synchronized so that concurrent first calls create only one instance.
     * AVApplication.getContext() must already return a context at that point, because the instance
     * keeps it for every later intent.
     */
    public static synchronized ScanControllerImpl getInstance() {
        if (null == instance) {
            Log.i(TAG,"create REPO_INSTANCE ");
            instance = new ScanControllerImpl(AVApplication.getContext());
        }
        Log.i(TAG,"return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void startScan(int scanType) {
        Intent intent = new Intent(context, ScanningService.class);
        intent.putExtra( "scan_type", scanType);
        context.startService(intent);
    }

    @Override
    public void stopScan() {
        Intent intent = new Intent(context, ScanningService.class);
        // service_action 1 asks the running scan to stop; the scan type is fixed at 1.
        intent.putExtra("service_action", 1);
        intent.putExtra("scan_type", 1);
        context.startService(intent);
    }
}
