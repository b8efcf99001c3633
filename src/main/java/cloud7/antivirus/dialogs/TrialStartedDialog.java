/*
 * Shows an untitled notice that a trial has started, with a close icon, a dismiss button and a
 * button for users who already have a code. The first two only close the dialog. The code button
 * reports to the CodeRequestListener given at construction and then closes the dialog.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cloud7.antivirus.R;

public class TrialStartedDialog extends Dialog {

	private final Context context;
	private final CodeRequestListener callback;
	private ImageView closeButton;
	private TextView dismissButton;
	private TextView haveCodeButton;

	public TrialStartedDialog(Context context, CodeRequestListener callback) {
		super(context);
		this.callback = callback;
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_trial_started);
		configureWindow();
		bindViews();
	}

	private void configureWindow() {
		WindowManager.LayoutParams ql = new WindowManager.LayoutParams();
		Window window = getWindow();
		window.setSoftInputMode(32);
		ql.copyFrom(window.getAttributes());
		ql.width = WindowManager.LayoutParams.WRAP_CONTENT;
		ql.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A transparent window background means only the layout's own drawn shape shows around the
		// content.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setAttributes(ql);
	}

	private void bindViews() {
		closeButton = (ImageView) findViewById(R.id.close_button);
		dismissButton = (TextView) findViewById(R.id.dismiss);
		haveCodeButton = (TextView) findViewById(R.id.i_have_a_code);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		haveCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback runs before dismiss, while the dialog is still showing.
				callback.onCodeRequested();
				dismiss();
			}
		});
	}

	/**
	 * Implemented by the caller, which is told through it that the user has a code to enter.
	 */
	public interface CodeRequestListener {
		void onCodeRequested();
	}
}
