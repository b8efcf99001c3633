/*
 * Forwards every broadcast it receives to the ReceiverListener given at construction, without
 * reading the intent; when that listener is null, broadcasts are dropped.
 */
package cloud7.antivirus.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ListenerReceiver extends BroadcastReceiver {


    private final ReceiverListener listener;

    public ListenerReceiver(ReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null){
            listener.onBroadcastReceived();
        }
    }

    public interface ReceiverListener{
        void onBroadcastReceived();
    }
}
