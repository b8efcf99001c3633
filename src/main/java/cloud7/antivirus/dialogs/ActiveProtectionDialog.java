/*
 * Presents a detected threat in a dialog that can only be closed through its two buttons: back
 * presses are ignored and touches on the dialog are consumed. It shows a fixed title, the tail of
 * the threat path and the threat's description, and reports the user's choice to the listener as
 * an action code before dismissing itself.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cloud7.antivirus.R;
import cloud7.antivirus.model.ThreatInfo;

public class ActiveProtectionDialog extends Dialog {

    private TextView deleteButton;
    private TextView ignoreButton;
    private TextView threatTitle, threatSecondLine;
    private TextView threatMessage;

    private final ThreatActionListener listener;
    private final Context context;
    private final String threatName, threatDescription;
    private final String threatPath;
    private final ThreatInfo threatInfo;


    /**
     * Receives 2 when the user chooses delete and 0 when they choose ignore.
     */
    public interface ThreatActionListener {
        void onThreatAction(int action);
    }

    /**
     * threatInfo must be non-null since its display path and description are read here; threatPath
     * may be null and then shows as an empty line.
     */
    public ActiveProtectionDialog(Context context, ThreatActionListener listener, String threatPath, ThreatInfo threatInfo) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.threatName = threatInfo.getDisplayPath();
        this.threatDescription = threatInfo.getDescription();
        this.threatInfo = threatInfo;
        this.threatPath = threatPath;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_protection);
        configureWindow();
        bindViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        deleteButton = findViewById(R.id.button_delete);
        ignoreButton = findViewById(R.id.button_ignore);
        threatSecondLine = findViewById(R.id.threat_second_line);
        threatTitle = findViewById(R.id.threat_title);
        threatMessage = findViewById(R.id.threat_message);

        String secondLineToShow = "";
        if (threatPath != null) {
            // Long paths are cut from the front: a path of 80 characters keeps characters 30 to
            // 79, so the end of the path stays visible.
            if (threatPath.length() > 50) { // show only the last 50 characters of the path
                secondLineToShow = threatPath.substring(threatPath.length() - 50);
            } else {
                secondLineToShow = threatPath;
            }
        }

        String description = "";
        // A null description falls back to an empty string.
        if (threatDescription != null) {
            description = threatDescription;
        }

        threatSecondLine.setText(secondLineToShow);
        threatTitle.setText(R.string.threat_detected_apdialog);
        threatMessage.setText(description);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the dialog closes; the action codes are fixed
                // numbers the listener's implementer must interpret.
                listener.onThreatAction(2);
                ActiveProtectionDialog.this.dismiss();
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThreatAction(0);
                dismiss();
            }
        });
    }
}
