/*
 * Wraps a 12-hour TimePickerDialog in a DialogFragment; the picker opens at the given hour and
 * minute and reports the chosen time to the supplied listener.
 */
package cloud7.antivirus.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cloud7.antivirus.R;

public class TimePickerFragment extends DialogFragment {
	private TimePickerDialog.OnTimeSetListener listener;
	private int hour;
	private int minute;

	/**
	 * Stores the listener, hour and minute in plain fields, which onCreateDialog reads when it
	 * builds the picker.
	 */
	public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
		TimePickerFragment timePickerFragment = new TimePickerFragment();
		timePickerFragment.setListener(listener);
		timePickerFragment.setHour(hour);
		timePickerFragment.setMinute(minute);

		return timePickerFragment;
	}

	private void setListener(TimePickerDialog.OnTimeSetListener listener) {
		this.listener = listener;
	}

	private void setHour(int hour) {
		this.hour = hour;
	}

	private void setMinute(int minute) {
		this.minute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// false selects the 12-hour clock with AM/PM; the picker is rebuilt from the stored fields
		// each time this method runs.
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.TimePickerStyle, listener, hour, minute, false);
		// Clearing the title leaves only the picker itself on screen.
		timePickerDialog.setTitle(null);

		return timePickerDialog;
	}
}
