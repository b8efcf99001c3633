/*
 * A drawer row for one MenuEntry. bindView inflates or reuses a row view, finds its title and
 * marker, sets the entry's label and applies the selected flag. setEntry must come before
 * bindView, which reads the entry's label, and bindView must come before setSelected, which needs
 * the marker view.
 */
package cloud7.antivirus.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cloud7.antivirus.R;

public class MenuItemView implements DrawerItem {

    /**
     * Mirrors the last value passed to setSelected; the adapter sets it again on every bind.
     */
    private boolean selected = false;
    private int index = -1;
    private boolean enabled = true;

    private Context context;
    private MenuEntry entry;

    private TextView titleView;
    private View activeMarker;

    public MenuItemView(Context context){ this.context = context; }

    @Override
    public int getViewType() {
        // Returns ordinal 1, which the adapter uses to recycle only compatible row views.
        return NavigationAdapter.ItemType.TYPE_MENU_ITEM.ordinal();
    }

    @Override
    public View bindView(LayoutInflater inflater, View convertView, boolean selected) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navigation_drawer_list_item, null);
        }
        // The views are looked up again on every bind because a recycled convertView may be a
        // different row object than the last one this item held.
        titleView = (TextView) convertView.findViewById(R.id.item_title);
        activeMarker = convertView.findViewById(R.id.active_item_marker);
        titleView.setText(entry.label);
        setSelected(selected);
        return convertView;
    }

    /**
     * Calling this before the first bindView throws a NullPointerException, because activeMarker
     * is still null. INVISIBLE keeps the marker's space, so the title does not shift when the
     * selection changes.
     */
    public void setSelected(boolean selected){
        this.selected = selected;
        if(this.selected) activeMarker.setVisibility(View.VISIBLE);
        else activeMarker.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setEntry(MenuEntry entry){ this.entry = entry; }

    @Override
    public MenuEntry getEntry() {
        return entry;
    }
}
