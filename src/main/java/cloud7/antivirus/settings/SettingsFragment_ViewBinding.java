/*
 * Connects SettingsFragment's bound fields to views found by id in its layout and routes taps on
 * the reset view to resetIgnored; unbind undoes both and may run only once.
 */
package cloud7.antivirus.settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  private View resetIgnoredView;

  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.apSwitch = Utils.findRequiredViewAsType(source, R.id.ap_switch, "field 'apSwitch'", SwitchCompat.class);
    target.auSpinner = Utils.findRequiredViewAsType(source, R.id.au_dropdown, "field 'auSpinner'", Spinner.class);
    target.languagesSpinner = Utils.findRequiredViewAsType(source, R.id.languages_dropdown, "field 'languagesSpinner'", Spinner.class);
    // One lookup serves both the field and the click binding, and the view is then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.reset_ignored, "field 'resetIgnoredButton' and method 'resetIgnored'");
    target.resetIgnoredButton = Utils.castView(view, R.id.reset_ignored, "field 'resetIgnoredButton'", TextView.class);
    resetIgnoredView = view;
    // The debouncing listener filters taps that come in rapid succession before calling the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetIgnored(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.apSwitch = null;
    target.auSpinner = null;
    target.languagesSpinner = null;
    target.resetIgnoredButton = null;

    // Clearing the click listener stops the view from holding the fragment through the anonymous
    // listener.
    resetIgnoredView.setOnClickListener(null);
    resetIgnoredView = null;

    this.target = null;
  }
}
