/*
 * Attaches a permission row's icon, title, description and background container to the holder's
 * fields by id. Each view's type is checked, so a mismatch fails when the binding is built. unbind
 * sets all four fields and the target back to null, so the row's views are no longer held. It
 * throws IllegalStateException if the bindings were already cleared.
 */
package cloud7.antivirus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class PermissionAdapter$PermissionItemHolder_ViewBinding<T extends PermissionAdapter.PermissionItemHolder> implements Unbinder
{
    protected T target;

    public PermissionAdapter$PermissionItemHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_icon, "field 'permissionIcon'", ImageView.class);
        target.permissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_title, "field 'permissionTitle'", TextView.class);
        target.permissionDescription = Utils.findRequiredViewAsType(source, R.id.permission_description, "field 'permissionDescription'", TextView.class);
        // permissionBackground is the container whose colour the adapter changes for header rows.
        target.permissionBackground = Utils.findRequiredViewAsType(source, R.id.permission_background, "field 'permissionBackground'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.permissionIcon = null;
        target.permissionTitle = null;
        target.permissionDescription = null;
        target.permissionBackground = null;

        this.target = null;
    }
}
