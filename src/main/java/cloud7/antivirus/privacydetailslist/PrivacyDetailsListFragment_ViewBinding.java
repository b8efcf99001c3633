/*
 * Connects the details fragment's annotated fields to views in its inflated layout and routes
 * clicks on the back and uninstall views to the fragment's goBack and uninstall methods. The
 * constructor looks up each id through ButterKnife's Utils, which fails when a required view is
 * missing or has the wrong type. unbind undoes all of this: it sets each fragment field to null,
 * removes the two click listeners and drops the target. A second unbind throws.
 */
package cloud7.antivirus.privacydetailslist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class PrivacyDetailsListFragment_ViewBinding<T extends PrivacyDetailsListFragment> implements Unbinder {
  /**
   * A null target means the bindings have been cleared, and unbind checks this.
   */
  protected T target;

  /**
   * The clickable views are kept so that unbind can detach their listeners after the fragment's
   * fields are cleared.
   */
  private View goBackView;

  private View uninstallView;

  public PrivacyDetailsListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.details_app_icon, "field 'icon'", ImageView.class);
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
    target.title = Utils.findRequiredViewAsType(source, R.id.details_app_name, "field 'title'", TextView.class);
    target.noPermissionsWarning = Utils.findRequiredViewAsType(source, R.id.no_permissions_warning, "field 'noPermissionsWarning'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.details_app_description, "field 'description'", TextView.class);
    target.permissionsList = Utils.findRequiredViewAsType(source, R.id.app_details_list, "field 'permissionsList'", RecyclerView.class);
    // The same view instance is both stored in the field and given the click listener, so the
    // uninstall method and the field refer to one widget.
    view = Utils.findRequiredView(source, R.id.uninstall_app, "field 'uninstallButton' and method 'uninstall'");
    target.uninstallButton = Utils.castView(view, R.id.uninstall_app, "field 'uninstallButton'", TextView.class);
    uninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uninstall(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here instead of dereferencing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.goBack = null;
    target.title = null;
    target.noPermissionsWarning = null;
    target.description = null;
    target.permissionsList = null;
    target.uninstallButton = null;

    // Removing the listeners stops the views from holding the target through the anonymous
    // classes.
    goBackView.setOnClickListener(null);
    goBackView = null;
    uninstallView.setOnClickListener(null);
    uninstallView = null;

    this.target = null;
  }
}
