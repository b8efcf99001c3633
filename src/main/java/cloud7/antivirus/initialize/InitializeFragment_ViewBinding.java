package cloud7.antivirus.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c;

import cloud7.antivirus.R;

/**
 * Binds the fragment's progress bar and message text. a() sets both fields to null and can run
 * only once; a second call throws IllegalStateException.
 */
public class InitializeFragment_ViewBinding<T extends InitializeFragment> implements Unbinder {
  protected T target;

  public InitializeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.progress = c.a(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
    target.message = c.a(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void a() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progress = null;
    target.message = null;

    this.target = null;
  }
}
