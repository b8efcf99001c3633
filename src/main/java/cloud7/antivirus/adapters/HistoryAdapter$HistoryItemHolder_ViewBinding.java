/*
 * Connects the six views of a scan-history row to the holder's fields: the clickable area, the
 * date, time, duration and issue-count texts, and the delete checkbox. Each is looked up by id and
 * expected type, so a wrong or absent view fails as soon as the binding is built. unbind reverses
 * this by nulling every field and then the target.
 */
package cloud7.antivirus.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class HistoryAdapter$HistoryItemHolder_ViewBinding<T extends HistoryAdapter.HistoryItemHolder> implements Unbinder
{
    protected T target;

    public HistoryAdapter$HistoryItemHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        target.clickArea = Utils.findRequiredViewAsType(source, R.id.clickableArea, "field 'clickArea'", LinearLayout.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.scan_date, "field 'date'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.scan_time, "field 'time'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.scan_duration, "field 'duration'", TextView.class);
        target.issues = Utils.findRequiredViewAsType(source, R.id.issues, "field 'issues'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_delete, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // Target was nulled by the first unbind, so a repeated call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.clickArea = null;
        target.date = null;
        target.time = null;
        target.duration = null;
        target.issues = null;
        target.checkBox = null;

        this.target = null;
    }
}
