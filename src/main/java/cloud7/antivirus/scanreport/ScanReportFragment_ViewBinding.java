/*
 * Connects ScanReportFragment to its inflated layout. The constructor finds each required view by
 * id, casts it to its field type and stores it in the fragment. It then wires three debounced
 * click listeners: the back button to goBackToMain, and the delete and ignore buttons to
 * deleteSelectedThreats and ignoreSelectedThreats, which receive the clicked view. unbind clears
 * every view field and listener, and it throws if called a second time.
 */
package cloud7.antivirus.scanreport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class ScanReportFragment_ViewBinding<T extends ScanReportFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners; the delete and
   * ignore buttons have no field in the fragment at all.
   */
  private View backToMainView;

  private View deleteThreatsView;

  private View ignoreThreatsView;

  public ScanReportFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.lastPresent = Utils.findRequiredViewAsType(source, R.id.last_present, "field 'lastPresent'", LinearLayout.class);
    target.lastPresentNoIssues = Utils.findRequiredViewAsType(source, R.id.last_present_no_issues, "field 'lastPresentNoIssues'", LinearLayout.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMsg'", TextView.class);
    target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
    target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
    target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
    target.secondLineNoIssues = Utils.findRequiredViewAsType(source, R.id.report_second_line_no_issues, "field 'secondLineNoIssues'", TextView.class);
    target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
    target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
    target.deleteIgnoreButtons = Utils.findRequiredViewAsType(source, R.id.ignore_delete_buttons, "field 'deleteIgnoreButtons'", LinearLayout.class);
    // The back button is looked up once for both its field and its handler; castView then requires
    // it to be a TextView.
    view = Utils.findRequiredView(source, R.id.back_to_main, "field 'backToMain' and method 'goBackToMain'");
    target.backToMain = Utils.castView(view, R.id.back_to_main, "field 'backToMain'", TextView.class);
    backToMainView = view;
    // The debouncing listener keeps a rapid double tap from running goBackToMain twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBackToMain();
      }
    });
    // findRequiredView fails at bind time if the layout lacks delete_threats, so the layout must
    // contain both action buttons even while they are hidden.
    view = Utils.findRequiredView(source, R.id.delete_threats, "method 'deleteSelectedThreats'");
    deleteThreatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked button, passed through as the handler's View argument.
        target.deleteSelectedThreats(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ignore_threats, "method 'ignoreSelectedThreats'");
    ignoreThreatsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ignoreSelectedThreats(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lastPresent = null;
    target.lastPresentNoIssues = null;
    target.errorMsg = null;
    target.reportIcon = null;
    target.reportFirstLine = null;
    target.reportSecondLine = null;
    target.secondLineNoIssues = null;
    target.reportThirdLine = null;
    target.threatsList = null;
    target.deleteIgnoreButtons = null;
    target.backToMain = null;

    // Listeners are removed so the detached views no longer call into the fragment.
    backToMainView.setOnClickListener(null);
    backToMainView = null;
    deleteThreatsView.setOnClickListener(null);
    deleteThreatsView = null;
    ignoreThreatsView.setOnClickListener(null);
    ignoreThreatsView = null;

    this.target = null;
  }
}
