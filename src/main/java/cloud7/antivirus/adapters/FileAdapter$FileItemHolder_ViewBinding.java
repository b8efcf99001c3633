/*
 * Binds a file row's four views (container, icon, name and selection checkbox) into the holder by
 * id and expected type. If any is absent from the layout or of another type, construction fails.
 * unbind nulls them so the holder drops its view references.
 */
package cloud7.antivirus.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class FileAdapter$FileItemHolder_ViewBinding<T extends FileAdapter.FileItemHolder> implements Unbinder
{
    protected T target;

    public FileAdapter$FileItemHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        target.data = Utils.findRequiredViewAsType(source, R.id.file_data, "field 'data'", LinearLayout.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'icon'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'name'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_select, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.data = null;
        target.icon = null;
        target.name = null;
        target.checkBox = null;

        // Clearing target last is what makes a repeated unbind reach the check above and throw.
        this.target = null;
    }
}
