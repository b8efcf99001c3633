/*
 * Base class for fragments; onBackPressed only logs and returns false unless a subclass overrides
 * it.
 */
package cloud7.antivirus;

import android.support.v4.app.Fragment;
import android.util.Log;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed: ");
        return false;
    }
}
