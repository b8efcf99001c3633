/*
 * A mutable bean for one permission row. Its icon and label are looked up from PackageManager by
 * name on every call instead of being stored.
 */
package cloud7.antivirus.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One permission an app requests. level is its protection level: 0 normal, 1 dangerous; the
 * header rows of the permission list use -1 (normal) and -2 (dangerous).
 */
public class AppEntry {
    private String name;
    private String description;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The permission's icon, or null when the system has none. */
    public Drawable getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any failure, such as an unknown or null permission name, is caught and gives null,
            // so callers must handle a missing icon.
            return pm.getPermissionInfo(name, 0).loadIcon(pm);
        } catch (Exception ex) {
            return null;
        }
    }

    /** The permission's label, or its name when the system has none. */
    public CharSequence getTitle(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Falls back to the raw name on any failure, so a row always gets some text; that text
            // is null only when the name itself is null.
            return pm.getPermissionInfo(name, 0).loadLabel(pm);
        } catch (Exception ex) {
            return name;
        }
    }
}
