/*
 * Lets each drawer row build or reuse its own view, report its view type for recycling, and expose
 * its MenuEntry.
 */
package cloud7.antivirus.navigation;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A drawer row that binds its own view.
 */
public interface DrawerItem {

    View bindView(LayoutInflater inflater, View convertView, boolean selected);

    /**
     * Must return an ItemType ordinal.
     */
    int getViewType();

    boolean isSelected();

    MenuEntry getEntry();
}
