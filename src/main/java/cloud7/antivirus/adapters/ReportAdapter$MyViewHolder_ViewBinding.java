/*
 * Binds a threat row's resolve checkbox, title, description and resolved-status label into the
 * holder by id and expected type. If any of the four is missing from the layout or of another
 * type, construction fails. unbind nulls all four and the target, and a second call throws because
 * nothing is left to clear.
 */
package cloud7.antivirus.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class ReportAdapter$MyViewHolder_ViewBinding<T extends ReportAdapter.MyViewHolder> implements Unbinder
{
    protected T target;

    public ReportAdapter$MyViewHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        // The checkbox and the resolved label share one spot in the row; the adapter shows one and
        // hides the other, depending on the threat's action.
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_resolve, "field 'checkBox'", CheckBox.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.threat_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.threat_description, "field 'description'", TextView.class);
        target.resolvedLabel = Utils.findRequiredViewAsType(source, R.id.resolved_label, "field 'resolvedLabel'", TextView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.checkBox = null;
        target.title = null;
        target.description = null;
        target.resolvedLabel = null;

        this.target = null;
    }
}
