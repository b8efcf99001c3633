/*
 * Connects a MyViewHolder's four view fields to the row views with matching ids, and later
 * detaches them. The constructor fills the fields and unbind clears them.
 */
package cloud7.antivirus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class ReportHistoryAdapter$MyViewHolder_ViewBinding<T extends ReportHistoryAdapter.MyViewHolder>
        implements Unbinder {
    protected T target;

    /**
     * Each lookup throws, naming the field, if the id is missing or the view has another type, so
     * the row layout must contain all four ids.
     */
    public ReportHistoryAdapter$MyViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        target.icon = Utils.findRequiredViewAsType(view, R.id.file_icon, "field \'icon\'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.threat_title, "field \'title\'", TextView.class);
        target.description = Utils.findRequiredViewAsType(view, R.id.threat_description, "field \'description\'", TextView.class);
        target.resolvedLabel = Utils.findRequiredViewAsType(view, R.id.resolved_label, "field \'resolvedLabel\'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.icon = null;
            target.title = null;
            target.description = null;
            target.resolvedLabel = null;
            this.target = null;
        }
    }
}
