/*
 * Shows an about box built once in the constructor: the layout is inflated, the window is sized
 * against the host screen, then the views are filled with the app's version name, a plan label
 * read from shared preferences, and fixed text. Tapping the outer frame dismisses it, and the
 * privacy text is made link-clickable.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.model.ActivationState;

public class AboutDialog extends Dialog {

    private final Context context;
    private static final String TAG = AboutDialog.class.getSimpleName();

    /**
     * The order matters: the no-title feature must be requested before setContentView, and both
     * later steps need the inflated content, so the views exist before bindViews looks them up.
     */
    public AboutDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        applyWindowLayout();
        bindViews();
    }

    private void applyWindowLayout() {
        int dialogHeight;
        int dialogWidth;
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be a MainActivity; any other context makes this cast throw
        // ClassCastException, so the dialog can only be built from that activity.
        MainActivity mainActivity = (MainActivity) this.context;
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dialogHeight = metrics.heightPixels;
        dialogWidth = metrics.widthPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));
        layoutParams.copyFrom(window.getAttributes());
        // Width is the screen width minus 40 pixels, e.g. 1080 becomes 1040, leaving a small
        // margin; height follows the content.
        layoutParams.width = dialogWidth - 40;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        LinearLayout clickableFrame = findViewById(R.id.frame);
        TextView version = findViewById(R.id.version);
        TextView description = findViewById(R.id.description);
        TextView rightsReserved = findViewById(R.id.rights_reserved);
        TextView privacyPolicy = findViewById(R.id.privacy_policy);

        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        PackageInfo pInfo = null;
        String appVersion = "";
        try {
            // If the package lookup fails, appVersion stays empty and the version text shows only
            // its prefix and the plan label.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // The plan label comes from the stored activation state, which defaults to STATE_NONE when
        // nothing was saved; a state matching none of the four branches leaves the label empty.
        int state = preferences.getInt("current_active_option", ActivationState.STATE_NONE);
        Log.e(TAG, "setTrialPeriodWarning: " + state);
        String versionType = "";
        if (state == ActivationState.STATE_EXPIRED) {
            versionType = context.getString(R.string.trial);
        } else if (state == ActivationState.STATE_SUBSCRIBED) {
            versionType = context.getString(R.string.pro);
        } else if (state == ActivationState.STATE_CODE_ACTIVATED) {
            versionType = context.getString(R.string.pro);
        } else if (state == ActivationState.STATE_NONE) {
            versionType = context.getString(R.string.trial_expired_status);
        }

        version.setText(getContext().getResources().getString(R.string.version) + appVersion + " " + versionType);
        description.setText(R.string.app_desription);
        rightsReserved.setText(R.string.all_rights_reserved);
        privacyPolicy.setText(R.string.privacy_policy);
        // Without LinkMovementMethod, links inside the privacy text would render but not respond
        // to taps.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
