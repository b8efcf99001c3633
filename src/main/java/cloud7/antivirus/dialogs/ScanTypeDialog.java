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

/**
 * Lets the user choose a scan type. After dismissal, getScanType() returns 1 (on demand), 0
 * (automatic), 2 (file and folder), or -1 if closed without a choice.
 */
public class ScanTypeDialog extends Dialog {
	private static final String TAG = ScanTypeDialog.class.getSimpleName();

	private TextView onDemandButton;
	private TextView automaticButton;
	private TextView fileAndFolderButton;
	private final int verticalOffset;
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
		WindowManager.LayoutParams ql = new WindowManager.LayoutParams();
		Window window = getWindow();
		window.setSoftInputMode(32);
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		ql.copyFrom(window.getAttributes());
		ql.width = WindowManager.LayoutParams.WRAP_CONTENT;
		ql.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// With TOP gravity, y is the distance of the dialog from the top edge.
		ql.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		ql.y = verticalOffset;
		// -3 is ~2 in two's complement, so this clears only the 0x2 flag bit and keeps the others
		// copied from the window.
		ql.flags = ql.flags & -3;
		window.setAttributes(ql);

	}

	private void bindViews() {
		onDemandButton = (TextView) findViewById(R.id.on_demand);
		automaticButton = (TextView) findViewById(R.id.automatic);
		fileAndFolderButton = (TextView) findViewById(R.id.file_and_folder);

		setClickListeners();
	}

	public int getScanType() {
		return scanType;
	}

	private void setClickListeners() {
		onDemandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// scanType is stored before dismiss(), so a dismiss listener can already read the
				// choice.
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
