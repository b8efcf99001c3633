/*
 * Collects an activation code typed or pasted into five separate fields and hands it to a
 * listener. Every edit in any field rebuilds the hyphen-joined code and enables the activate
 * button only when the joined text is 29 characters long; the first four fields also move focus to
 * the next one once they hold five characters without a space. A paste in any field reads the
 * clipboard and, for a 29-character string, splits it on hyphens across the five fields, which
 * fires the same watchers. Pressing activate passes the last joined code to the listener and
 * closes the dialog.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cloud7.antivirus.R;
import cloud7.antivirus.utilities.CutCopyPasteEditText;
import cloud7.antivirus.utilities.SimpleTextWatcher;

public class ActivationCodeDialog extends Dialog {

    private FrameLayout clickableFrame;
    private ImageView closeButton;
    private TextView activateButton;
    private CutCopyPasteEditText codeEditText1;
    private CutCopyPasteEditText codeEditText2;
    private CutCopyPasteEditText codeEditText3;
    private CutCopyPasteEditText codeEditText4;
    private CutCopyPasteEditText codeEditText5;

    private final ActivationListener listener;
    private final Context context;
    private Window window;
    /**
     * Holds the joined code while it has the full length and null otherwise, so the value sent on
     * activate is never a partial code.
     */
    private String activationCode;
    private static final String TAG = ActivationCodeDialog.class.getSimpleName();


    /**
     * Receives the joined code, five groups separated by hyphens, when the user presses activate.
     */
    public interface ActivationListener {
        void onCodeSubmitted(String code);
    }


    /**
     * configureWindow must run before bindViews, because bindViews reads the window field it sets
     * in order to show the keyboard.
     */
    public ActivationCodeDialog(Context context, ActivationListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activation_code);
        configureWindow();
        bindViews();
    }

    /**
     * Only a context item titled "PASTE" gets a toast; the field contents are not touched here,
     * and every item is reported as handled by returning true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getTitle().toString()) {
            case "PASTE":
                Toast.makeText(context, "Pasted", Toast.LENGTH_SHORT).show();
                break;
            default:
                // do nothing
        }
        return true;
    }

    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The transparent background leaves only the layout's own drawing visible around the
        // content instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        cloud7.antivirus.utilities.AppUtils.showKeyboard(window.getDecorView());
        clickableFrame = findViewById(R.id.clickable_frame);
        closeButton = findViewById(R.id.close_button);
        codeEditText1 = findViewById(R.id.code_edit_text_1);
        codeEditText2 = findViewById(R.id.code_edit_text_2);
        codeEditText3 = findViewById(R.id.code_edit_text_3);
        codeEditText4 = findViewById(R.id.code_edit_text_4);
        codeEditText5 = findViewById(R.id.code_edit_text_5);
        activateButton = findViewById(R.id.button_activate);

        // The button starts disabled and gray; updateActivateButton is the only place that turns
        // it on.
        activateButton.setEnabled(false);
        activateButton.setBackgroundColor(Color.GRAY);

        // Tapping the outer frame closes the dialog without notifying the listener.
        clickableFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        attachTextWatchers();

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activationCode holds the value left by the last updateActivateButton call; the
                // button is enabled only when that call stored a full-length code, so this passes
                // a non-null code.
                listener.onCodeSubmitted(activationCode);
                dismiss();
            }
        });
    }

    private void attachTextWatchers() {
        // Each field's background is tinted with the gray line color; SRC_IN keeps the drawable's
        // shape and replaces its color.
        codeEditText1.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText2.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText3.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText4.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);
        codeEditText5.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGrayLine), PorterDuff.Mode.SRC_IN);

        // Focus starts in the first field so typing begins there.
        codeEditText1.requestFocus();
        codeEditText1.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A five-character group without spaces sends focus on to the next field; either
                // way the button state is recomputed, so deleting a character disables it again.
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5)
                        codeEditText2.requestFocus();
                }
                updateActivateButton();
            }
        });
        codeEditText1.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteCodeFromClipboard();
            }
        });

        codeEditText2.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5)
                        codeEditText3.requestFocus();
                }
                updateActivateButton();
            }
        });
        codeEditText2.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteCodeFromClipboard();
            }
        });

        codeEditText3.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5)
                        codeEditText4.requestFocus();
                }
                updateActivateButton();
            }
        });
        codeEditText3.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteCodeFromClipboard();
            }
        });

        codeEditText4.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().contains(" ")) {
                    if (s.length() == 5)
                        codeEditText5.requestFocus();
                }
                updateActivateButton();
            }
        });
        codeEditText4.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteCodeFromClipboard();
            }
        });

        codeEditText5.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The last field has no next field to focus, so it only recomputes the button
                // state.
                updateActivateButton();
            }
        });
        codeEditText5.setOnCutCopyPasteListener(new CutCopyPasteEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {
            }

            @Override
            public void onCopy() {
            }

            @Override
            public void onPaste() {
                pasteCodeFromClipboard();
            }
        });
    }

    private void updateActivateButton() {
        // Four hyphens are inserted between the five groups, so five groups of five give 25 + 4 =
        // 29 characters; the check counts only this total length.
        activationCode = codeEditText1.getText().toString() + "-" + codeEditText2.getText().toString() + "-" +
                codeEditText3.getText().toString() + "-" + codeEditText4.getText().toString() + "-" +
                codeEditText5.getText().toString();
        Log.e("TAG", "tryToEnable: " + activationCode.length() );
        if (activationCode.length() == 29) {
            activateButton.setEnabled(true);
            activateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.all_buttons_color_selector));
        } else {
            // Clearing the code on any other length keeps a stale full code from being submitted
            // after a field is edited.
            activationCode = null;
            activateButton.setEnabled(false);
            activateButton.setBackgroundColor(Color.GRAY);
        }
    }

    private void pasteCodeFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard, or a first item without text, ends the paste without changing any
        // field.
        if (clipboard.getPrimaryClip() == null)
            return;
        CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
        if (clipText == null)
            return;
        String pasteData = clipText.toString();
        // Only text of exactly 29 characters is split; with five groups of five, as in
        // AAAAA-BBBBB-CCCCC-DDDDD-EEEEE, each chunk goes to its own field. Fewer than five chunks
        // aborts, and chunks past the fifth are ignored. Each setText triggers that field's
        // watcher, so focus and the button update as if the code were typed.
        if (pasteData.length() == 29) {
            String[] chunks = pasteData.split("-");
            if (chunks.length < 5)
                return;
            codeEditText1.setText(chunks[0]);
            codeEditText2.setText(chunks[1]);
            codeEditText3.setText(chunks[2]);
            codeEditText4.setText(chunks[3]);
            codeEditText5.setText(chunks[4]);
        }
    }
}
