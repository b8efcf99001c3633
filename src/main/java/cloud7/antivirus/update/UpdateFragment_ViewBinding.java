/*
 * Assigns UpdateFragment's bound fields from views found by id in its layout and wires the two
 * update views to updateDefinitions and updateApp; unbind clears every field and both click
 * listeners and may run only once.
 */
package cloud7.antivirus.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class UpdateFragment_ViewBinding<T extends UpdateFragment> implements Unbinder {
  protected T target;

  private View updateDefinitionsView;

  private View updateAppView;

  public UpdateFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the stated type,
    // naming the field in the message.
    target.currentDefinitionVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_1, "field 'currentDefinitionVersion'", TextView.class);
    target.definitionUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_1, "field 'definitionUpdateStatus'", TextView.class);
    target.currentAppVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_2, "field 'currentAppVersion'", TextView.class);
    target.appUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_2, "field 'appUpdateStatus'", TextView.class);
    // The definitions update view is looked up once and kept in updateDefinitionsView so unbind
    // can detach its listener.
    view = Utils.findRequiredView(source, R.id.button_update_definitions, "field 'definitionsUpdateButton' and method 'updateDefinitions'");
    target.definitionsUpdateButton = Utils.castView(view, R.id.button_update_definitions, "field 'definitionsUpdateButton'", TextView.class);
    updateDefinitionsView = view;
    // Taps go through a debouncing listener that filters rapid repeats before calling the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateDefinitions(v);
      }
    });
    // The app update view follows the same pattern and is kept in updateAppView.
    view = Utils.findRequiredView(source, R.id.button_update_app, "field 'appUpdateButton' and method 'updateApp'");
    target.appUpdateButton = Utils.castView(view, R.id.button_update_app, "field 'appUpdateButton'", TextView.class);
    updateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateApp(v);
      }
    });
    target.definitionsProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar_1, "field 'definitionsProgress'", ProgressBar.class);
    target.appProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar_2, "field 'appProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.currentDefinitionVersion = null;
    target.definitionUpdateStatus = null;
    target.currentAppVersion = null;
    target.appUpdateStatus = null;
    target.definitionsUpdateButton = null;
    target.appUpdateButton = null;
    target.definitionsProgress = null;
    target.appProgress = null;

    // Detaching both click listeners stops the views from holding the fragment after its view is
    // destroyed.
    updateDefinitionsView.setOnClickListener(null);
    updateDefinitionsView = null;
    updateAppView.setOnClickListener(null);
    updateAppView = null;

    this.target = null;
  }
}
