/*
 * Builds the navigation drawer's entries once and caches them. Each MenuEntry either names a
 * fragment class to open or holds a MenuAction to run. getItems wraps every entry in a
 * MenuItemView for the list and also indexes the entries by id. The activation-code and buy-now
 * entries appear only when the app is not the full version.
 */
package cloud7.antivirus.navigation;

import android.content.Context;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.R;
import cloud7.antivirus.history.HistoryFragment;
import cloud7.antivirus.main.MainPagerFragment;
import cloud7.antivirus.navigation.action.AboutAction;
import cloud7.antivirus.navigation.action.ActivationCodeAction;
import cloud7.antivirus.navigation.action.BuyNowAction;
import cloud7.antivirus.privacymain.PrivacyMainFragment;
import cloud7.antivirus.scanreport.ScanReportFragment;
import cloud7.antivirus.settings.SettingsFragment;
import cloud7.antivirus.update.UpdateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuBuilder{

    /**
     * Null until the first getItems call, which builds it; later calls return this same list.
     */
    private List<DrawerItem> items;
    /**
     * Filled alongside items and keyed by each entry's id; a later entry with the same id replaces
     * the earlier one here, while items keeps both.
     */
    private Map<Integer, MenuEntry> itemsById;

    private Context context;

    public MenuBuilder(Context context){
        this.context = context;
    }

    private List<MenuEntry> buildMenuEntries(){
        final List<MenuEntry> menuEntries = new ArrayList<>();
        MenuEntry menuEntry;

        // The first three entries all open MainPagerFragment and differ only in label and last
        // constructor argument.
        menuEntry = new MenuEntry(context.getString(R.string.home), 0, false, 0);
        menuEntry.fragment = MainPagerFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.automatic_period_scan), 0, false, 1);
        menuEntry.fragment = MainPagerFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.file_and_folder_scan), 0, false, 2);
        menuEntry.fragment = MainPagerFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.scan_report_menu), 0, false, 3);
        menuEntry.fragment = ScanReportFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.history), 0, false, 4);
        menuEntry.fragment = HistoryFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.privacy_advisor), 0, false, 5);
        menuEntry.fragment = PrivacyMainFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.update_menu), 0, false, 6);
        menuEntry.fragment = UpdateFragment.class;
        menuEntries.add(menuEntry);

        menuEntry = new MenuEntry(context.getString(R.string.settings), 0, false, 7);
        menuEntry.fragment = SettingsFragment.class;
        menuEntries.add(menuEntry);

        // Settings, activation code and buy now all pass 7 as the last argument.
        if(!AVApplication.isFullVersion()) {
            menuEntry = new MenuEntry(context.getString(R.string.activation_code), 0, false, 7);
            menuEntry.action = new ActivationCodeAction();
            menuEntries.add(menuEntry);
        }

        if(!AVApplication.isFullVersion()) {
            menuEntry = new MenuEntry(context.getString(R.string.buy_now), 0, false, 7);
            menuEntry.action = new BuyNowAction();
            menuEntries.add(menuEntry);
        }

        // About runs an action instead of naming a fragment, like the two paid-version entries.
        menuEntry = new MenuEntry(context.getString(R.string.about), 0, false, 8);
        menuEntry.action = new AboutAction();
        menuEntries.add(menuEntry);

        return menuEntries;
    }

    public List<DrawerItem> getItems(){
        // Full-version status is checked only on this first build, so a change afterwards does not
        // alter the cached list.
        if(items == null) {
            items = new ArrayList<>();
            itemsById = new HashMap<>();

            final List<MenuEntry> menuEntries = buildMenuEntries();
            MenuItemView menuItem;
            // List positions follow build order, so About sits at position 8 in the full version
            // and at 10 otherwise, after the two extra entries.
            for(int i=0; i<menuEntries.size(); i++) {
                menuItem = new MenuItemView(context);
                menuItem.setEntry(menuEntries.get(i));
                items.add(menuItem);
                itemsById.put(menuEntries.get(i).id, menuEntries.get(i));
            }
        }
        return items;
    }
}
