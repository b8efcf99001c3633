/*
 * Connects the list fragment's annotated fields to views in its inflated layout and routes clicks
 * on the back and all-apps views to goBack and goToAllApps. Each lookup goes through ButterKnife's
 * Utils and fails when a required view is missing or of the wrong type. unbind sets every fragment
 * field to null, removes the two listeners and drops the target, and a second call throws.
 */
package cloud7.antivirus.privacylist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class PrivacyListFragment_ViewBinding<T extends PrivacyListFragment> implements Unbinder {
  /**
   * This becomes null after unbind, which marks the bindings as cleared.
   */
  protected T target;

  /**
   * These views are kept only so that unbind can remove their click listeners.
   */
  private View goBackView;

  private View allAppsView;

  public PrivacyListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.page_description, "field 'description'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.go_back_button, "field 'goBack' and method 'goBack'");
    target.goBack = Utils.castView(view, R.id.go_back_button, "field 'goBack'", ImageView.class);
    goBackView = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack(v);
      }
    });
    // One view instance serves as both the allAppsButton field and the click source for
    // goToAllApps.
    view = Utils.findRequiredView(source, R.id.all_apps_button, "field 'allAppsButton' and method 'goToAllApps'");
    target.allAppsButton = Utils.castView(view, R.id.all_apps_button, "field 'allAppsButton'", TextView.class);
    allAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToAllApps(v);
      }
    });
    target.appsList = Utils.findRequiredViewAsType(source, R.id.apps_list, "field 'appsList'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.description = null;
    target.goBack = null;
    target.allAppsButton = null;
    target.appsList = null;
    target.progress = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes.
    goBackView.setOnClickListener(null);
    goBackView = null;
    allAppsView.setOnClickListener(null);
    allAppsView = null;

    this.target = null;
  }
}
