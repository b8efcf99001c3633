/*
 * Connects ScanProgressFragment to its inflated layout. The constructor finds each required view
 * by id, casts it to the field's type and stores it in the fragment. It also wires the stop button
 * to stopScanning through a debouncing listener. unbind reverses this by clearing the fragment's
 * view fields and the click listener, and it may run only once.
 */
package cloud7.antivirus.scanprogress;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;
import cloud7.antivirus.views.CircularProgressBar;

public class ScanProgressFragment_ViewBinding<T extends ScanProgressFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the fragment's stopScan field has been
   * cleared.
   */
  private View stopScanView;

  public ScanProgressFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.indeterminateProgressBar = Utils.findRequiredViewAsType(source, R.id.scan_progress_bar, "field 'indeterminateProgressBar'", ProgressBar.class);
    target.progressBarView = Utils.findRequiredViewAsType(source, R.id.custom_progressBar, "field 'progressBarView'", CircularProgressBar.class);
    target.issuesView = Utils.findRequiredViewAsType(source, R.id.number_of_issues_found, "field 'issuesView'", TextView.class);
    target.currentFileView = Utils.findRequiredViewAsType(source, R.id.current_file, "field 'currentFileView'", TextView.class);
    target.filesScanned = Utils.findRequiredViewAsType(source, R.id.files_scanned, "field 'filesScanned'", TextView.class);
    target.scanStatus = Utils.findRequiredViewAsType(source, R.id.scan_status, "field 'scanStatus'", TextView.class);
    // One lookup serves both the stopScan field and the click handler; castView then checks that
    // the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.stop_scan, "field 'stopScan' and method 'stopScanning'");
    target.stopScan = Utils.castView(view, R.id.stop_scan, "field 'stopScan'", ImageView.class);
    stopScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopScanning();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.indeterminateProgressBar = null;
    target.progressBarView = null;
    target.issuesView = null;
    target.currentFileView = null;
    target.filesScanned = null;
    target.scanStatus = null;
    target.stopScan = null;

    stopScanView.setOnClickListener(null);
    stopScanView = null;

    this.target = null;
  }
}
