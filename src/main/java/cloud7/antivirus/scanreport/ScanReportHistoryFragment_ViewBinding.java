/*
 * Connects ScanReportHistoryFragment to its layout by finding five required views by id, casting
 * each to its field type and storing it in the fragment. unbind nulls those same fields and may
 * run only once. No click listeners are attached.
 */
package cloud7.antivirus.scanreport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class ScanReportHistoryFragment_ViewBinding<T extends ScanReportHistoryFragment> implements Unbinder {
  protected T target;

  public ScanReportHistoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
    target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
    target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
    target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
    target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here; after unbind, the
    // fragment's view fields, including threatsList, are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.reportIcon = null;
    target.reportFirstLine = null;
    target.reportSecondLine = null;
    target.reportThirdLine = null;
    target.threatsList = null;

    this.target = null;
  }
}
