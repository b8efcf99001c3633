/*
 * Runs a drawer entry's action with a context; every action shown returns true.
 */
package cloud7.antivirus.navigation;

import android.content.Context;

public interface MenuAction {

    boolean execute(final Context context);
}
