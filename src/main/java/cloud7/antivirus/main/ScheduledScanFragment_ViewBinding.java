/*
 * Connects ScheduledScanFragment to its inflated layout. It fills the time text views, the seven
 * weekday checkboxes and the schedule button, and it also builds the daysCheckBoxes list. Clicks
 * on the button go to scheduleScan. unbind clears every one of these fields and removes the click
 * listener, so the fragment must stop using its views once unbind has run.
 */
package cloud7.antivirus.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class ScheduledScanFragment_ViewBinding<T extends ScheduledScanFragment> implements Unbinder {

    protected T target;
    private View scheduleButtonView;

    /**
     * The constructor must be given a view that contains every id below. A missing id, or a view
     * of the wrong type, raises an error here instead of leaving a null field.
     */
    public ScheduledScanFragment_ViewBinding(final T target, View view) {
        this.target = target;

        target.selectHours = Utils.findRequiredViewAsType(view, R.id.select_hours, "field 'selectHours'", TextView.class);
        target.selectMinutes = Utils.findRequiredViewAsType(view, R.id.select_minutes, "field 'selectMinutes'", TextView.class);
        target.selectPeriod = Utils.findRequiredViewAsType(view, R.id.select_period, "field 'selectPeriod'", TextView.class);
        target.selectMonday = Utils.findRequiredViewAsType(view, R.id.check_box_monday, "field 'selectMonday'", CheckBox.class);
        target.selectTuesday = Utils.findRequiredViewAsType(view, R.id.check_box_tuesday, "field 'selectTuesday'", CheckBox.class);
        target.selectWednesday = Utils.findRequiredViewAsType(view, R.id.check_box_wednesday, "field 'selectWednesday'", CheckBox.class);
        target.selectThursday = Utils.findRequiredViewAsType(view, R.id.check_box_thursday, "field 'selectThursday'", CheckBox.class);
        target.selectFriday = Utils.findRequiredViewAsType(view, R.id.check_box_friday, "field 'selectFriday'", CheckBox.class);
        target.selectSaturday = Utils.findRequiredViewAsType(view, R.id.check_box_saturday, "field 'selectSaturday'", CheckBox.class);
        target.selectSunday = Utils.findRequiredViewAsType(view, R.id.check_box_sunday, "field 'selectSunday'", CheckBox.class);
        // One lookup backs both the scheduleScanButton field and the click handler, and the
        // description names both for the error message.
        View view2 = Utils.findRequiredView(view, R.id.schedule_scan_button, "field 'scheduleScanButton' and method 'scheduleScan'");
        target.scheduleScanButton = Utils.castView(view2, R.id.schedule_scan_button, "field 'scheduleScanButton'", TextView.class);
        this.scheduleButtonView = view2;
        // The debouncing listener ignores a click that follows another too closely, so a quick
        // double tap calls scheduleScan once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scheduleScan();
            }
        });
        // The weekday checkboxes are looked up a second time for the list. Both lookups find the
        // same views, so the named fields and the list entries are the same objects. The list runs
        // Monday to Sunday, matching the @BindViews order.
        target.daysCheckBoxes = Utils.listOf(
                Utils.findRequiredViewAsType(view, R.id.check_box_monday, "field 'daysCheckBoxes'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.check_box_tuesday, "field 'daysCheckBoxes'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.check_box_wednesday, "field 'daysCheckBoxes'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.check_box_thursday, "field 'daysCheckBoxes'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.check_box_friday, "field 'daysCheckBoxes'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.check_box_saturday, "field 'daysCheckBoxes'", CheckBox.class),
                Utils.findRequiredViewAsType(view, R.id.check_box_sunday, "field 'daysCheckBoxes'", CheckBox.class));
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of doing nothing, which shows up a double teardown.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.selectHours = null;
        target.selectMinutes = null;
        target.selectPeriod = null;
        target.selectMonday = null;
        target.selectTuesday = null;
        target.selectWednesday = null;
        target.selectThursday = null;
        target.selectFriday = null;
        target.selectSaturday = null;
        target.selectSunday = null;
        target.scheduleScanButton = null;
        // Twelve fields are nulled in all, including the list, so code that touches a view after
        // unbind gets a NullPointerException.
        target.daysCheckBoxes = null;

        // The listener is removed so the view no longer holds the fragment through the click
        // handler.
        this.scheduleButtonView.setOnClickListener(null);
        this.scheduleButtonView = null;

        // Clearing target is what makes a later unbind call throw.
        this.target = null;
    }

}
