/*
 * Shows a saved scan schedule and lets the user edit and save it. The views hold a 1–12 hour,
 * minutes and "AM"/"PM". The schedule holds a 0–11 hour plus a Calendar.AM/PM value. The time
 * picker works in a 0–23 hour. A schedule loaded on resume is copied into the views. Pressing the
 * button queues a save that, 500 ms later, reads every value back from the views into the schedule
 * and hands it to the presenter. The resumed and suppressUpdates flags decide whether a save may
 * be queued. A save still waiting when the view is destroyed runs at once.
 */
package cloud7.antivirus.main;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.R;
import cloud7.antivirus.dialogs.TimePickerFragment;
import cloud7.antivirus.model.AlarmDataModel;
import cloud7.antivirus.model.ProtectionState;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Edits a weekly scan schedule: a 12-hour time in three text views plus one checkbox per weekday.
 * When saving, the views are the source of truth. onScheduleLoaded overwrites schedule.
 */
public class ScheduledScanFragment extends BaseMainFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String logTag = ScheduledScanFragment.class.getSimpleName();

    @BindView(R.id.select_hours) TextView selectHours;
    @BindView(R.id.select_minutes) TextView selectMinutes;
    @BindView(R.id.select_period) TextView selectPeriod;
    @BindView(R.id.check_box_monday) CheckBox selectMonday;
    @BindView(R.id.check_box_tuesday) CheckBox selectTuesday;
    @BindView(R.id.check_box_wednesday) CheckBox selectWednesday;
    @BindView(R.id.check_box_thursday) CheckBox selectThursday;
    @BindView(R.id.check_box_friday) CheckBox selectFriday;
    @BindView(R.id.check_box_saturday) CheckBox selectSaturday;
    @BindView(R.id.check_box_sunday) CheckBox selectSunday;
    @BindView(R.id.schedule_scan_button) TextView scheduleScanButton;
    @BindViews({R.id.check_box_monday, R.id.check_box_tuesday, R.id.check_box_wednesday, R.id.check_box_thursday, R.id.check_box_friday, R.id.check_box_saturday, R.id.check_box_sunday})
    List<CheckBox> daysCheckBoxes;

    private Unbinder unbinder;
    private Handler handler;
    /**
     * True only while updateViews writes into the views, so any saveSchedule call made meanwhile
     * queues nothing.
     */
    private boolean suppressUpdates;
    /**
     * A default schedule is shown until onScheduleLoaded replaces it.
     */
    private AlarmDataModel schedule = new AlarmDataModel(0, 0, 0, 0, new HashSet<Integer>());
    /**
     * True between onResume and onPause; saves are queued only in that window.
     */
    private boolean resumed = false;
    /**
     * The save waiting for its delay, run at once if the view goes away first.
     */
    private Runnable pendingSave;

    public ScheduledScanFragment() {
    }

    public static ScheduledScanFragment newInstance() {
        return new ScheduledScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_scheduled_scan, container, false);
        // Binding must come first, because every setup step below uses the bound views.
        unbinder = ButterKnife.bind(this, v);
        handler = new Handler();
        setupDayCheckBoxes();
        setupTimeClicks();
        // This first updateViews shows the default schedule until the stored one is loaded.
        updateViews();
        setupPlaceholder();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: ");
        resumed = true;
        try {
            // The result arrives through onScheduleLoaded, which redraws the views. Exceptions are
            // only printed.
            getPresenter().loadSchedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        if (pendingSave != null) {
            // The delayed post is cancelled and the save runs now, before unbind nulls the views
            // it reads. Running it after unbind would make it fail.
            handler.removeCallbacks(pendingSave);
            pendingSave.run();
        }
        unbinder.unbind();

        super.onDestroyView();
    }

    private void setupDayCheckBoxes() {
        for (CheckBox checkBox : daysCheckBoxes) {
            checkBox.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            }));
        }
    }

    private void setupTimeClicks() {
        selectHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });
        selectMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });
        selectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });
    }

    /**
     * Calls are ignored while paused or while updateViews is writing.
     */
    private void saveSchedule() {
        if (!suppressUpdates && resumed) {
            // This clears every callback and message on this handler, including a save still
            // waiting. Presses within 500 ms of each other therefore end in a single save of the
            // latest view values.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(pendingSave = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared first so onDestroyView does not run this save a second
                    // time.
                    pendingSave = null;
                    try {
                        // The day set is rebuilt from the checkboxes using Calendar day constants,
                        // so days that were unticked disappear.
                        schedule.getDays().clear();
                        if (selectMonday.isChecked())
                            schedule.getDays().add(Calendar.MONDAY);
                        if (selectTuesday.isChecked())
                            schedule.getDays().add(Calendar.TUESDAY);
                        if (selectWednesday.isChecked())
                            schedule.getDays().add(Calendar.WEDNESDAY);
                        if (selectThursday.isChecked())
                            schedule.getDays().add(Calendar.THURSDAY);
                        if (selectFriday.isChecked())
                            schedule.getDays().add(Calendar.FRIDAY);
                        if (selectSaturday.isChecked())
                            schedule.getDays().add(Calendar.SATURDAY);
                        if (selectSunday.isChecked())
                            schedule.getDays().add(Calendar.SUNDAY);
                        // The text is converted to the 0–11 hour. For example "12" becomes 0 and
                        // "07" stays 7. Text that is not a number throws, and the whole save is
                        // only printed.
                        schedule.setHour(toZeroBasedHour(Integer.parseInt(selectHours.getText().toString())));
                        schedule.setMinute(Integer.parseInt(selectMinutes.getText().toString()));
                        schedule.setSecond(0);
                        schedule.setMeridiem(parsePeriod(selectPeriod.getText().toString()));
                        getPresenter().saveSchedule(schedule);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, 500);

        }
    }

    @Override
    public void onScheduleLoaded(AlarmDataModel schedule) {
        // The loaded object replaces the field, and later saves write into it.
        this.schedule = schedule;
        updateViews();
    }

    @Override
    public void showUpdateProgress() {
    }

    @Override
    public void hideUpdateProgress() {
    }

    /**
     * A null schedule leaves the views unchanged.
     */
    private void updateViews() {
        if (schedule != null) {
            suppressUpdates = true;
            try {
                // Example: hour 0, minute 5 and Calendar.AM show as "12", "05" and "AM".
                selectHours.setText(formatTwoDigits(toDisplayHour(schedule.getHour())));
                selectMinutes.setText(formatTwoDigits(schedule.getMinute()));
                selectPeriod.setText(formatPeriod(schedule.getMeridiem()));
                // All boxes are cleared first, so days missing from the schedule end up unticked.
                for (CheckBox checkBox : daysCheckBoxes) {
                    checkBox.setChecked(false);
                }
                if (schedule.getDays().contains(Calendar.MONDAY)) {
                    selectMonday.setChecked(true);
                }
                if (schedule.getDays().contains(Calendar.TUESDAY)) {
                    selectTuesday.setChecked(true);
                }
                if (schedule.getDays().contains(Calendar.WEDNESDAY)) {
                    selectWednesday.setChecked(true);
                }
                if (schedule.getDays().contains(Calendar.THURSDAY)) {
                    selectThursday.setChecked(true);
                }
                if (schedule.getDays().contains(Calendar.FRIDAY)) {
                    selectFriday.setChecked(true);
                }
                if (schedule.getDays().contains(Calendar.SATURDAY)) {
                    selectSaturday.setChecked(true);
                }
                if (schedule.getDays().contains(Calendar.SUNDAY)) {
                    selectSunday.setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the catch, so a failure inside the try does not leave saving
            // blocked.
            suppressUpdates = false;
        }
    }

    @OnClick(R.id.schedule_scan_button)
    public void scheduleScan() {
        // Both branches save. With no day ticked, an empty day set is saved and the toast says the
        // scan is off.
        if (isAnyDaySelected()) {
            saveSchedule();
            Toast.makeText(getActivity(), R.string.scan_scheduled, Toast.LENGTH_LONG).show();
        } else {
            saveSchedule();
            Toast.makeText(getActivity(), R.string.scheduled_scan_is_off, Toast.LENGTH_LONG).show();
        }
    }

    private void setupPlaceholder() {
    }

    public boolean isAnyDaySelected() {
        return selectMonday.isChecked() || selectTuesday.isChecked() || selectWednesday.isChecked() || selectThursday.isChecked() || selectFriday.isChecked() || selectSaturday.isChecked() || selectSunday.isChecked();
    }

    @Override
    public void onProtectionStateChanged(ProtectionState state) {
    }

    private void showTimePicker() {
        try {
            // The current view values are written into the schedule before the picker opens, in
            // the same form a save uses.
            schedule.setHour(toZeroBasedHour(Integer.parseInt(selectHours.getText().toString())));
            schedule.setMinute(Integer.parseInt(selectMinutes.getText().toString()));
            schedule.setSecond(0);
            schedule.setMeridiem(parsePeriod(selectPeriod.getText().toString()));
            int hour = toZeroBasedHour(Integer.parseInt(selectHours.getText().toString()));
            int minute = Integer.parseInt(selectMinutes.getText().toString());
            int p = parsePeriod(selectPeriod.getText().toString());
            // Calendar.PM is 1, so PM adds 12 for the picker's 24-hour clock. Example: "12" and
            // "PM" give 0 + 12 = 12. "12" and "AM" give 0, and "03" and "PM" give 15.
            if (p == 1) {
                hour += 12;
            }
            TimePickerFragment.newInstance(this, hour, minute).show(getFragmentManager(), "Time Picker");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        try {
            // The 0–23 hour is split back into a period and 0–11. Example: 13 becomes "PM" and
            // "01", 12 becomes "PM" and "12", and 0 becomes "AM" and "12". This only updates the
            // views; nothing is saved until the button is pressed.
            if (hourOfDay > 11) {
                selectPeriod.setText("PM");
                hourOfDay = hourOfDay - 12;
            } else {
                selectPeriod.setText("AM");
            }
            selectHours.setText(formatTwoDigits(toDisplayHour(hourOfDay)));
            selectMinutes.setText(formatTwoDigits(minute));
        } catch (Exception ex) {

        }
    }

    /**
     * Any text other than exactly "AM" counts as PM.
     */
    private int parsePeriod(String period) {
        if (period.equals("AM")) {
            return Calendar.AM;
        }
        return Calendar.PM;
    }

    private String formatPeriod(int p) {
        if (p == Calendar.AM) {
            return "AM";
        }
        return "PM";
    }

    /**
     * Single digits get a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String formatTwoDigits(int i) {
        String res = Integer.toString(i);
        if (i < 10) {
            res = "0" + res;
        }
        return res;
    }


    /**
     * 12 on the display means hour 0; the values 1–11 pass through unchanged.
     */
    private int toZeroBasedHour(int h) {
        if (h == 12) {
            return 0;
        } else {
            return h;
        }
    }

    /**
     * The inverse of toZeroBasedHour: 0 shows as 12.
     */
    private int toDisplayHour(int h) {
        if (h == 0) {
            return 12;
        } else {
            return h;
        }
    }
}
