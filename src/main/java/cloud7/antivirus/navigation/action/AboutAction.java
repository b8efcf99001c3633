/*
 * Opens the about dialog with the given context and always reports success.
 */
package cloud7.antivirus.navigation.action;

import android.content.Context;

import cloud7.antivirus.dialogs.AboutDialog;
import cloud7.antivirus.navigation.MenuAction;

public class AboutAction implements MenuAction{

    @Override
    public boolean execute(Context context) {
        new AboutDialog(context).show();
        return true;
    }
}
