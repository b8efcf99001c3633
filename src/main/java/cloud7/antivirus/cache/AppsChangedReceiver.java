/*
 * Rebuilds the shared list of installed non-system apps each time this broadcast arrives. It first
 * sets the shared dirty flag on CachedAppRepository. It then swaps in a fresh
 * FileItem.installedApps list and fills it with one unselected, enabled FileItem per app.
 */
package cloud7.antivirus.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.control.CachedAppRepository;
import cloud7.antivirus.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class AppsChangedReceiver extends BroadcastReceiver{
    private static final String TAG = AppsChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: apps changed");

        CachedAppRepository.dirty = true;
        // The list is replaced, not cleared, so any reference taken to the old list keeps its old
        // contents.
        FileItem.installedApps = new ArrayList<>();

        // Rebuild the list of user-installed apps
        final PackageManager packageManager = AVApplication.getContext().getPackageManager();
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (applicationInfos.size() > 0) {
            for (ApplicationInfo applicationInfo : applicationInfos) {
                // Skip system apps
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    try {
                        // An exception for one app is printed and skipped, so the remaining apps
                        // are still added.
                        FileItem fileItem = new FileItem();
                        fileItem.setName(packageManager.getApplicationLabel(applicationInfo).toString());
                        // sourceDir is the full path of the app's installed APK, so each item
                        // points at a file that can be scanned.
                        fileItem.setPath(applicationInfo.sourceDir);
                        fileItem.setSelected(false);
                        fileItem.setEnabled(true);
                        FileItem.installedApps.add(fileItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
