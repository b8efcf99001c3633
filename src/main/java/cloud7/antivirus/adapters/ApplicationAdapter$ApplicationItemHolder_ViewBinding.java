/*
 * Connects a holder's three view fields (the row button, the app icon and the app name) to the
 * matching children of an inflated row, and later clears them. The constructor looks each child up
 * by id and expected type, so a row without one of them fails right there. unbind nulls the fields
 * once.
 */
package cloud7.antivirus.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class ApplicationAdapter$ApplicationItemHolder_ViewBinding<T extends ApplicationAdapter.ApplicationItemHolder> implements Unbinder
{
    protected T target;

    public ApplicationAdapter$ApplicationItemHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        target.buttonListApp = Utils.findRequiredViewAsType(source, R.id.button_app, "field 'buttonListApp'", LinearLayout.class);
        target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_list_icon, "field 'appIcon'", ImageView.class);
        target.appListName = Utils.findRequiredViewAsType(source, R.id.app_list_name, "field 'appListName'", TextView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // A second unbind finds target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.buttonListApp = null;
        target.appIcon = null;
        target.appListName = null;

        this.target = null;
    }
}
