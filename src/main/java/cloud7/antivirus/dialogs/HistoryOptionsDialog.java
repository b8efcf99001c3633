/*
 * Lets the user choose between keeping all history and deleting it after a number of days from 0
 * to 30. The listener supplies the saved choice when the views are bound and receives the new one
 * on OK, with -1 standing for keep all and any other value for the day count. Cancel closes
 * without calling the listener.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cloud7.antivirus.R;

public class HistoryOptionsDialog extends Dialog {

    private RadioGroup optionGroup;
    private RadioButton keepAllRadio, deleteAfterRadio;
    private Spinner daysSpinner;
    private TextView cancelButton, okButton;
    private int savedOption;
    /**
     * Values equal their positions, 0 through 30, so a spinner position can be used directly as a
     * day count and the other way round.
     */
    private Integer[] dayChoices = new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};

    private final HistoryOptionsListener listener;
    private final Context context;
    private static final String TAG = HistoryOptionsDialog.class.getSimpleName();


    public interface HistoryOptionsListener {
        void onDaysChosen(int days);

        /**
         * Returns -1 for keep all, otherwise the day count, which is used as the spinner position
         * and must be within 0 to 30.
         */
        int getSavedOption();
    }


    public HistoryOptionsDialog(Context context, HistoryOptionsListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_history_options);
        configureWindow();
        bindViews();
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
        okButton = findViewById(R.id.ok_button);
        cancelButton = findViewById(R.id.cancel_button);
        daysSpinner = findViewById(R.id.days_dropdown);

        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(context, R.layout.spinner_row, dayChoices);
        daysSpinner.setAdapter(adapter);

        optionGroup = findViewById(R.id.pick_option_radio_group);
        keepAllRadio = findViewById(R.id.radio_keep_all);
        deleteAfterRadio = findViewById(R.id.radio_delete_after);

        // The saved option decides which radio is checked; a day count such as 7 selects position
        // 7, which shows the value 7.
        savedOption = listener.getSavedOption();
        if (savedOption == -1) {
            keepAllRadio.setChecked(true);
        } else {
            deleteAfterRadio.setChecked(true);
            daysSpinner.setSelection(savedOption);
        }

        attachClickListeners();
    }

    private void attachClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteAfterRadio.isChecked()) {
                    // The spinner's position is sent as the day count; when keep all is checked,
                    // -1 is sent regardless of the spinner.
                    listener.onDaysChosen(daysSpinner.getSelectedItemPosition());
                } else {
                    listener.onDaysChosen(-1);
                }
                dismiss();
            }
        });
        // Cancel leaves the saved option untouched because the listener is not called.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
