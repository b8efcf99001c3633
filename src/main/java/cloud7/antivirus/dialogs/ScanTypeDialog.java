/*
 * Shows a small untitled dialog, pinned near the top of the screen, that asks which kind of scan
 * to run. The constructor sets up the window: white background, wrap-content size, centred
 * horizontally at the given offset from the top, and no dimming. It then wires three buttons; each
 * tap records a code in scanType and dismisses, and the caller reads the code back through
 * getScanType.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cloud7.antivirus.R;

public class ScanTypeDialog extends Dialog {
	private static final String TAG = ScanTypeDialog.class.getSimpleName();

	private TextView onDemandButton;
	private TextView automaticButton;
	private TextView fileAndFolderButton;
	private final int verticalOffset;
	/**
	 * Stays at -1 until a button is tapped, and remains -1 if the dialog closes any other way. The
	 * codes are 1 for on demand, 0 for automatic and 2 for file and folder.
	 */
	private int scanType = -1;

	public ScanTypeDialog(Context context, int verticalOffset) {
		super(context);
		this.verticalOffset = verticalOffset;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_scan_type);
		configureWindow();
		bindViews();
	}

	private void configureWindow() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// copyFrom keeps the window's existing attributes, so only the fields set below change.
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// With TOP gravity, y is the distance in pixels down from the top edge.
		layoutParams.y = verticalOffset;
		// Clears only the dim-behind flag and keeps the others copied from the window.
		layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(layoutParams);

	}

	private void bindViews() {
		onDemandButton = findViewById(R.id.on_demand);
		automaticButton = findViewById(R.id.automatic);
		fileAndFolderButton = findViewById(R.id.file_and_folder);

		setClickListeners();
	}

	public int getScanType() {
		return scanType;
	}

	private void setClickListeners() {
		onDemandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanType = 1;
				dismiss();
			}
		});

		automaticButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanType = 0;
				dismiss();
			}
		});

		fileAndFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanType = 2;
				dismiss();
			}
		});
	}
}
