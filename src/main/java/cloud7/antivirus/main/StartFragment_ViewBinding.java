/*
 * Connects StartFragment's annotated fields and click methods to the inflated layout. The
 * constructor looks up each required view by id and assigns it to the fragment, and for the five
 * clickable views it installs a listener that calls the matching fragment method. unbind reverses
 * all of this and must run only once per binding, which StartFragment does in onDestroyView.
 */
package cloud7.antivirus.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class StartFragment_ViewBinding<T extends StartFragment> implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * Each clickable view is kept separately, so unbind can remove its listener after the
     * fragment's own field has already been cleared.
     */
    private View selectScanTypeView;

    private View startScanButtonView;

    private View updateButtonView;

    private View scanReportButtonView;

    private View appEnabledButtonView;

    public StartFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails, naming the quoted field and method, when the id is missing from
        // the layout, and castView fails the same way when the view has another type. A layout
        // change therefore shows up at bind time rather than on first use.
        view = Utils.findRequiredView(source, R.id.select_scan_type, "field 'selectScanType' and method 'openSelectDialog'");
        target.selectScanType = Utils.castView(view, R.id.select_scan_type, "field 'selectScanType'", LinearLayout.class);
        selectScanTypeView = view;
        // The debouncing listener ignores a repeated click that arrives right after one it has
        // just handled, so a quick double tap runs openSelectDialog once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSelectDialog();
            }
        });
        target.currentScanTypeView = Utils.findRequiredViewAsType(source, R.id.current_scan_type_view, "field 'currentScanTypeView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.start_scan_button, "field 'startScanButton' and method 'startScanning'");
        target.startScanButton = Utils.castView(view, R.id.start_scan_button, "field 'startScanButton'", TextView.class);
        startScanButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startScanning();
            }
        });
        view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'updateAvEngine'");
        target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", LinearLayout.class);
        updateButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updateAvEngine();
            }
        });
        view = Utils.findRequiredView(source, R.id.scan_report_button, "field 'scanReportButton' and method 'goToLastReport'");
        target.scanReportButton = Utils.castView(view, R.id.scan_report_button, "field 'scanReportButton'", LinearLayout.class);
        scanReportButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToLastReport();
            }
        });
        view = Utils.findRequiredView(source, R.id.app_enabled_button, "field 'appEnabledButton' and method 'toggleRealTimeService'");
        target.appEnabledButton = Utils.castView(view, R.id.app_enabled_button, "field 'appEnabledButton'", LinearLayout.class);
        appEnabledButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleRealTimeService();
            }
        });
        // These four views have no click handler and are only assigned.
        target.updateImage = Utils.findRequiredViewAsType(source, R.id.update_image, "field 'updateImage'", ImageView.class);
        target.updateProgress = Utils.findRequiredViewAsType(source, R.id.update_progressbar, "field 'updateProgress'", ProgressBar.class);
        target.serviceStatusImage = Utils.findRequiredViewAsType(source, R.id.app_enabled_state_icon, "field 'serviceStatusImage'", ImageView.class);
        target.serviceStatusText = Utils.findRequiredViewAsType(source, R.id.app_enabled_state_text, "field 'serviceStatusText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws IllegalStateException instead of failing on the already cleared
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fragment's fields is what makes StartFragment's null checks in the
        // update-progress callbacks skip work after the view is destroyed.
        target.selectScanType = null;
        target.currentScanTypeView = null;
        target.startScanButton = null;
        target.updateButton = null;
        target.scanReportButton = null;
        target.appEnabledButton = null;
        target.updateImage = null;
        target.updateProgress = null;
        target.serviceStatusImage = null;
        target.serviceStatusText = null;

        // Removing the listeners means a view that is still referenced elsewhere can no longer
        // call into the fragment.
        selectScanTypeView.setOnClickListener(null);
        selectScanTypeView = null;
        startScanButtonView.setOnClickListener(null);
        startScanButtonView = null;
        updateButtonView.setOnClickListener(null);
        updateButtonView = null;
        scanReportButtonView.setOnClickListener(null);
        scanReportButtonView = null;
        appEnabledButtonView.setOnClickListener(null);
        appEnabledButtonView = null;

        this.target = null;
    }
}
