/*
 * Wires HistoryFragment's annotated views and click handlers to an inflated layout, as
 * ButterKnife.bind does. The constructor finds each required view by id, stores it in the
 * fragment's field and attaches debouncing click listeners. These forward to deleteSelected and
 * openSelectDialog. unbind reverses every step: it nulls the fragment fields, detaches the
 * listeners and drops the target, so a second call is rejected.
 */
package cloud7.antivirus.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class HistoryFragment_ViewBinding<T extends HistoryFragment> implements Unbinder {

    /**
     * Null after unbind; used to detect a repeated unbind.
     */
    protected T target;
    private View deleteButtonView;
    private View changeButtonView;

    public HistoryFragment_ViewBinding(final T target, View source) {

        this.target = target;
        // The description string appears in the exception thrown when the layout lacks this id or
        // the view has another type.
        target.checkBoxSelectAll = Utils.findRequiredViewAsType(source, R.id.check_box_select_all, "field 'checkBoxSelectAll'", CheckBox.class);
        target.reportsList = Utils.findRequiredViewAsType(source, R.id.reports_list, "field 'reportsList'", RecyclerView.class);

        View delete = Utils.findRequiredView(source, R.id.delete_history, "field 'deleteSelected' and method 'deleteSelected'");
        target.deleteSelected = Utils.castView(delete, R.id.delete_history, "field 'deleteSelected'", LinearLayout.class);
        // Kept so unbind can remove the listener later.
        this.deleteButtonView = delete;
        // Debouncing drops a second click that arrives before the first one has been handled, so a
        // quick double tap deletes once.
        delete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteSelected(v);
            }
        });

        View change = Utils.findRequiredView(source, R.id.change_history, "field 'changeHistoryOptions' and method 'openSelectDialog'");
        target.changeHistoryOptions = Utils.castView(change, R.id.change_history, "field 'changeHistoryOptions'", LinearLayout.class);
        this.changeButtonView = change;
        change.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSelectDialog();
            }
        });

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            // A second unbind, or one after the bindings are cleared, fails here instead of
            // touching null fields.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.checkBoxSelectAll = null;

            target.reportsList = null;
            target.deleteSelected = null;
            target.changeHistoryOptions = null;

            // Removing the listeners stops them from calling into the fragment after its view is
            // torn down.
            this.deleteButtonView.setOnClickListener((View.OnClickListener) null);
            this.deleteButtonView = null;

            this.changeButtonView.setOnClickListener((View.OnClickListener) null);
            this.changeButtonView = null;

            this.target = null;

        }
    }
}
