package cloud7.antivirus.navigation.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.dialogs.BuyNowDialog;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.navigation.MenuAction;

/**
 * Reads the same stored option as the activation-code action. When there is no option or it has
 * expired, a dialog offers yearly or monthly plans, and each choice passes its product id to
 * MainActivity.startPurchase. Activated or subscribed states get a toast instead, and trial or
 * other values show nothing.
 */
public class BuyNowAction implements MenuAction{

    @Override
    public boolean execute(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int option = preferences.getInt("current_active_option", ActivationState.STATE_NONE);
        if(option == ActivationState.STATE_NONE || option == ActivationState.STATE_EXPIRED) {
            new BuyNowDialog(context, new BuyNowDialog.BuyNowListener() {
                @Override
                public void onYearlyChosen() {
                    // The cast happens only when a plan is picked, and it needs the action to run
                    // with a MainActivity context; any other context throws ClassCastException at
                    // that point.
                    MainActivity activity = (MainActivity)context;
                    activity.startPurchase("yearly_subscription");
                }

                @Override
                public void onMonthlyChosen() {
                    MainActivity activity = (MainActivity)context;
                    activity.startPurchase("monthly_subscription");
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
