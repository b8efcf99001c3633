/*
 * Builds the browsing tree one level at a time: listChildren looks at a parent's path and lists
 * the storage roots, the installed apps or the file system. The two placeholders are directory
 * items whose path is a marker string rather than a real location. sdCardRoots, filled by
 * refreshExternalSdCards, feeds both the root listing and the SD card icon, so that method must
 * run before either can show cards. installedApps is shared state for the whole process.
 */
package cloud7.antivirus.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cloud7.antivirus.R;
import cloud7.antivirus.cache.AppsChangedReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One row of the file-and-folder tab: a folder, a file, an installed app's APK, or one of the two
 * placeholders ROOT_DIR (storage roots and the apps folder) and APPS_DIR (installed apps).
 */
public class FileItem {
    /** The user-installed apps, rebuilt by AppsChangedReceiver. */
    public static List<FileItem> installedApps = new ArrayList<>();
    /**
     * Mount points of removable cards; empty until refreshExternalSdCards runs.
     */
    private static final List<String> sdCardRoots = new ArrayList<>();

    private String name;
    private String path;
    private boolean directory;
    private boolean installedApp;
    private boolean selected;
    private boolean enabled;

    public static FileItem root(Context context) {
        // The context is not used; the root is always a new placeholder whose name and path are
        // both ROOT_DIR.
        return placeholder("ROOT_DIR", "ROOT_DIR");
    }

    private static FileItem placeholder(String path, String name) {
        FileItem item = new FileItem();
        item.setName(name);
        item.setPath(path);
        item.setDirectory(true);
        return item;
    }

    private static FileItem of(File file) {
        FileItem item = new FileItem();
        item.setName(file.getName());
        item.setPath(file.getAbsolutePath());
        // isDirectory is false for a path that does not exist, so such an item shows as a file.
        item.setDirectory(file.isDirectory());
        return item;
    }

    /** A fresh list of what the item holds. */
    public static List<FileItem> listChildren(Context context, FileItem parent) {
        List<FileItem> children = new ArrayList<>();

        if ("ROOT_DIR".equals(parent.getPath())) {
            // The order is fixed: primary storage, then each SD card, then the apps folder last.
            children.add(of(Environment.getExternalStorageDirectory()));
            for (String sdCard : sdCardRoots) {
                children.add(of(new File(sdCard)));
            }
            children.add(placeholder("APPS_DIR", context.getString(R.string.installed_apps)));
        } else if ("APPS_DIR".equals(parent.getPath())) {
            // An empty list triggers a synchronous rebuild by running the receiver directly with
            // an empty intent.
            if (installedApps.isEmpty()) {
                new AppsChangedReceiver().onReceive(context, new Intent());
            }
            for (FileItem app : installedApps) {
                // Each app is copied into a new item, so selecting a child never changes the
                // shared installedApps entries; the copies are not directories.
                FileItem item = new FileItem();
                item.setName(app.getName());
                item.setPath(app.getPath());
                item.setInstalledApp(true);
                children.add(item);
            }
        } else {
            // listFiles gives null for an unreadable path or a non-folder, which leaves the list
            // empty.
            File[] files = new File(parent.getPath()).listFiles();
            if (files != null) {
                // File ordering compares path strings by character code, so for example Zeta sorts
                // before alpha.
                Arrays.sort(files);
                for (File file : files) {
                    children.add(of(file));
                }
            }
        }

        return children;
    }

    /** Finds the removable SD cards and stores their count as external_sd_cards. */
    public static void refreshExternalSdCards(Context context) {
        sdCardRoots.clear();
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage, which is already listed, so the loop starts at 1;
        // entries may be null for an unavailable volume.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && dirs[i].getPath().contains("/Android/")) {
                // Keeps the part before /Android/: for example,
                // /storage/ABCD-1234/Android/data/x/files becomes /storage/ABCD-1234.
                sdCardRoots.add(dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/")));
            }
        }

        SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("external_sd_cards", sdCardRoots.size()).commit();
    }

    /** A drawable id, or 1 for an image file whose own picture is shown. */
    public int getIconResource() {
        // Order matters: the apps placeholder and the storage roots are directories too, so they
        // must be tested before the plain folder case.
        if ("APPS_DIR".equals(path)) {
            return R.drawable.ic_apps;
        } else if (installedApp) {
            return R.drawable.ic_apk;
        } else if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) || sdCardRoots.contains(path)) {
            return R.drawable.ic_sdcard;
        } else if (directory) {
            return R.drawable.ic_folder;
        } else if (path.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
            return 1;
        }
        return R.drawable.ic_file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isInstalledApp() {
        return installedApp;
    }

    public void setInstalledApp(boolean installedApp) {
        this.installedApp = installedApp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
