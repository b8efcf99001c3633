/*
 * Feeds the drawer list from the DrawerItem list it is given, keeping a reference to that list
 * rather than a copy. One selected position, starting at 0, becomes each item's selected flag
 * during getView. Row types are ItemType ordinals, so every item's getViewType must lie between 0
 * and values().length minus 1.
 */
package cloud7.antivirus.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Drawer list adapter that delegates drawing to each DrawerItem and tracks which row is selected.
 */
public class NavigationAdapter extends BaseAdapter{
    private static final String TAG = NavigationAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;
    private Context context;
    private List<DrawerItem> items;
    /**
     * Starts at 0, so the first row shows as selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    public NavigationAdapter(Context context, List<DrawerItem> items){
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelectedPosition(){ return selectedPosition; }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        // Makes the list bind its visible rows again so the marker moves; without this call the
        // old marker stays until the rows are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DrawerItem getMenuItem(int position){
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean selected = position == selectedPosition;
        return items.get(position).bindView(inflater, convertView, selected);
    }

    @Override
    public int getViewTypeCount() {
        // Two for now; ListView needs every getItemViewType result to be below this count, so new
        // item kinds need a new constant here.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public enum ItemType{
        TYPE_HEADER, TYPE_MENU_ITEM
    }
}
