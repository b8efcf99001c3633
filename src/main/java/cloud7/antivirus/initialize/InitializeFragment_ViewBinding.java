package cloud7.antivirus.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cloud7.antivirus.R;

/**
 * Binds the fragment's progress bar and message text. unbind() sets both fields to null and can run
 * only once; a second call throws IllegalStateException.
 */
public class InitializeFragment_ViewBinding<T extends InitializeFragment> implements Unbinder {
  protected T target;

  public InitializeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progress = null;
    target.message = null;

    this.target = null;
  }
}
