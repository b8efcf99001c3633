/*
 * Reads the stored activation option and reacts to it. When there is no option or it has expired,
 * a code dialog opens; the submitted code is uppercased and sent with the device's ANDROID_ID
 * through ActivationClient.registerCode. When a code is already activated or a subscription
 * exists, a toast says so instead. A trial option, or any other value, matches no branch and shows
 * nothing. Every path returns true.
 */
package cloud7.antivirus.navigation.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cloud7.antivirus.R;
import cloud7.antivirus.dialogs.ActivationCodeDialog;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.navigation.MenuAction;
import cloud7.antivirus.retrofit.ActivationClient;

public class ActivationCodeAction implements MenuAction{

    @Override
    public boolean execute(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // The STATE_NONE default means a missing key is treated as having no activation, so the
        // dialog opens.
        int option = preferences.getInt("current_active_option", ActivationState.STATE_NONE);
        if(option == ActivationState.STATE_NONE || option == ActivationState.STATE_EXPIRED) {
            new ActivationCodeDialog(context, new ActivationCodeDialog.ActivationListener() {
                @Override
                public void onCodeSubmitted(String code) {
                    // Case is normalised before sending, so "ab12" goes out as "AB12".
                    code = code.toUpperCase();
                    Log.e("ActivationCodeCallback", "sendCode");
                    final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    final ActivationClient client = new ActivationClient(context);
                    client.registerCode(code, android_id);
                }
            }).show();
        }else if(option == ActivationState.STATE_CODE_ACTIVATED){
            Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
        }else if(option == ActivationState.STATE_SUBSCRIBED){
            Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
