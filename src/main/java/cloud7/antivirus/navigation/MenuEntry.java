/*
 * Label, icon, header flag and id are fixed at construction; fragment and action stay public and
 * are set afterwards.
 */
package cloud7.antivirus.navigation;

import cloud7.antivirus.BaseFragment;

/**
 * One drawer entry: its label and either the fragment it opens or the action it runs. id is
 * handed to the fragment as its "tag" argument.
 */
public class MenuEntry {
    public final String label;
    public final int icon;
    public final boolean isHeader;
    public final int id;
    public Class<? extends BaseFragment> fragment;
    public MenuAction action;

    public MenuEntry(String label, int icon, boolean isHeader, int id) {
        this.label = label;
        this.icon = icon;
        this.isHeader = isHeader;
        this.id = id;
    }

    public BaseFragment createFragment() {
        try {
            // Reflection needs a public no-argument constructor. When fragment is null or lacks
            // one, the failure is wrapped in an IllegalStateException naming the class, or naming
            // null.
            return fragment.newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot create " + fragment, ex);
        }
    }
}
