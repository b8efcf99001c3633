/*
 * Connects FileAndFolderScanFragment to its inflated layout. It fills the fragment's four view
 * fields and routes clicks on the scan button to startScan. unbind reverses this, so the fragment
 * must not touch those fields after its view is destroyed.
 */
package cloud7.antivirus.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class FileAndFolderScanFragment_ViewBinding<T extends FileAndFolderScanFragment> implements Unbinder {

    protected T target;
    private View scanButtonView;

    public FileAndFolderScanFragment_ViewBinding(final T target, View view) {
        this.target = target;

        target.checkBoxSelectAll = Utils.findRequiredViewAsType(view, R.id.check_box_select_all, "field 'checkBoxSelectAll'", CheckBox.class);
        target.fileList = Utils.findRequiredViewAsType(view, R.id.file_list, "field 'fileList'", RecyclerView.class);
        // A single lookup serves both the scanButton field and the click handler, and the
        // description names both for the error raised when the id is missing.
        View view2 = Utils.findRequiredView(view, R.id.scan_button, "field 'scanButton' and method 'startScan'");
        target.scanButton = Utils.castView(view2, R.id.scan_button, "field 'scanButton'", TextView.class);
        this.scanButtonView = view2;
        // ButterKnife's DebouncingOnClickListener drops clicks that follow another one too
        // closely, so a double tap does not call startScan twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startScan();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind is an error rather than a silent no-op.
        if (target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.checkBoxSelectAll = null;
        target.fileList = null;
        target.scanButton = null;
        target.progressBar = null;

        // The click listener is removed so the released view no longer holds a reference to the
        // fragment.
        this.scanButtonView.setOnClickListener(null);
        this.scanButtonView = null;

        this.target = null;
    }

}
