/*
 * Builds the app list from the packages installed on the device. getAll posts the work to
 * AppUtils.uiLooperThread and hands the result back through AppUtils.runOnUiThread. For each
 * non-system app, or system app named in MessagingApps, it fills in label, installer, path and
 * icon. It then runs classifyApp for the weight, loadPermissions for the dangerous-permission rank
 * and applyScanScore for the scan score and risk level. The other interface methods do nothing.
 */
package cloud7.antivirus.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.Permissions;
import cloud7.antivirus.model.AppEntry;
import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.antivirus.utilities.PackageScanner;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppRepository implements AppRepository {

    private static String TAG = InstalledAppRepository.class.getSimpleName();
    private static InstalledAppRepository instance = null;
    private final Context context;

    private InstalledAppRepository(Context context) {
        this.context = context;
    }

    public static InstalledAppRepository getInstance() {
        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new InstalledAppRepository(AVApplication.getContext());
        }

        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void getSummary(AppRepository.SummaryCallback callback) {

    }

    @Override
    public void getAll(final AppListCallback callback) {
        // The caller returns at once; the callback fires only after the whole package list has
        // been processed.
        AppUtils.uiLooperThread.post(new Runnable() {
            @Override
            public void run() {
                // get apps
                PackageManager packageManager = AVApplication.getContext().getPackageManager();

                List<ApplicationInfo> appsList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                final List<AppInfo> cleanedList = new ArrayList<>();

                for (ApplicationInfo appInfo : appsList) {

                    // FLAG_SYSTEM is bit 0, so masking and comparing with 1 tests it; system apps
                    // are skipped unless their package is in MessagingApps.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1
                            && !MessagingApps.messagingApps.contains(appInfo.packageName)) {
                        continue;
                    }

                    AppInfo app = new AppInfo();
                    app.setPackageName(appInfo.packageName);
                    app.setLabel(packageManager.getApplicationLabel(appInfo).toString());
                    // The installer package name is stored as the category; PackageManager returns
                    // null when the installer is unknown.
                    app.setCategory(packageManager.getInstallerPackageName(appInfo.packageName));
                    app.setSourcePath(appInfo.sourceDir);
                    app.setIcon(packageManager.getApplicationIcon(appInfo));

                    // The order matters: classifyApp sets the weight that applyScanScore checks,
                    // and loadPermissions sets the rank that applyScanScore adds the scan count to.
                    classifyApp(app, appInfo);
                    loadPermissions(app);
                    applyScanScore(app);

                    // Non-system apps get weight 1 or 2 and are always kept. System messaging apps
                    // get weight 0 and are kept only while enabled.
                    if (app.getWeight() != 0 || appInfo.enabled) {
                        cleanedList.add(app);
                    }

                }

                // The list is handed over on the UI thread, so callers can update views directly
                // in onAppList.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppList(cleanedList);
                    }
                });
            }
        });
    }

    @Override
    public void getById(String id, AppCallback callback) {

    }

    @Override
    public void clearAll() {

    }

    @Override
    public void save(AppInfo app) {

    }

    /**
     * rank += scan count, then the risk level follows from rank: 0 gives level 0, 1 to 5 gives 1,
     * 6 to 20 gives 2, and over 20 gives 3. Weight 2 always gives 0. Example: 3 dangerous
     * permissions plus 4 scan hits gives 7, so level 2. A negative rank leaves the level unset.
     */
    private AppInfo applyScanScore(AppInfo app) {
        try {
            // Any exception from the scan or the rank update is printed. The app then keeps its
            // permission rank, and no risk level is set here.
            ScanParams scan = new PackageScanner(AVApplication.getContext(), app.getPackageName(), null, null).scan();
            int rank = app.getRank();
            app.setRank(rank + scan.getScore());

            if (app.getRank() == 0 || app.getWeight() == 2) {
                app.setRiskLevel(0);
            } else if (app.getRank() > 0 && app.getRank() <= 5) {
                app.setRiskLevel(1);
            } else if (app.getRank() > 5 && app.getRank() <= 20) {
                app.setRiskLevel(2);
            } else if (app.getRank() > 20) {
                app.setRiskLevel(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return app;
    }

    /**
     * Keeps only requested permissions whose last name segment is listed in Permissions, then
     * sorts them by protection level. rank becomes the count of non-normal entries and entries
     * lists those first, then the normal ones. For example, CAMERA and VIBRATE give rank 1 and
     * entries [CAMERA, VIBRATE].
     */
    private AppInfo loadPermissions(AppInfo appInfo) {
        final PackageManager pm = AVApplication.getContext().getPackageManager();
        List<AppEntry> listNormalPermission = new ArrayList<>();
        List<AppEntry> listDangerousPermission = new ArrayList<>();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                for (String permission : packageInfo.requestedPermissions) {
                    // A permission that cannot be resolved, such as one declared by no installed
                    // package, is skipped without stopping the loop.
                    try {

                        if (!isDangerousPermission(permission))
                            continue;

                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                        AppEntry entry = new AppEntry();
                        if (permissionInfo.name != null) {
                            entry.setName(permissionInfo.name);
                        } else {
                            entry.setName("n/a");
                        }

                        CharSequence description = permissionInfo.loadDescription(pm);
                        if (description != null) {
                            entry.setDescription(description.toString());
                        } else {
                            entry.setDescription("n/a");
                        }

                        entry.setLevel(permissionInfo.protectionLevel);

                        // The whole protectionLevel is compared, flag bits included, so only a
                        // value of exactly PROTECTION_NORMAL goes to the normal list.
                        if (permissionInfo.protectionLevel == PermissionInfo.PROTECTION_NORMAL) {
                            listNormalPermission.add(entry);
                        } else {
                            listDangerousPermission.add(entry);
                        }

                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        List<AppEntry> listPermissions = new ArrayList<>();

        // rank is set only when at least one non-normal permission was found; otherwise it keeps
        // its prior value.
        if (listDangerousPermission.size() > 0) {
            listPermissions.addAll(listDangerousPermission);
            appInfo.setRank(listDangerousPermission.size());
        }

        if (listNormalPermission.size() > 0) {
            listPermissions.addAll(listNormalPermission);
        }

        appInfo.setEntries(listPermissions);

        return appInfo;
    }

    /**
     * Weight 0 means system, 2 means the package is in TrustedApps, and 1 means anything else. The
     * system check comes first, so a system package in the trusted list still gets 0.
     */
    private AppInfo classifyApp(AppInfo app, ApplicationInfo appInfo) {

        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
            app.setWeight(0);
        } else if (TrustedApps.trustedPackages.contains(appInfo.packageName)) {
            app.setWeight(2);
        } else {
            app.setWeight(1);
        }

        return app;
    }

    /**
     * Only the text after the last dot is compared, ignoring case, with both enums. So
     * android.permission.CAMERA and any custom permission ending in .CAMERA both match. A name
     * with no dot is compared whole.
     */
    private boolean isDangerousPermission(String permission) {
        String[] levels = permission.split("\\.");
        String lastLevel = levels[levels.length - 1];
        boolean dangerous = false;

        for (Permissions.ManifestPermission entry : Permissions.ManifestPermission.values()) {
            if (lastLevel.equalsIgnoreCase(entry.toString())) {
                dangerous = true;
            }
        }

        for (Permissions.DangerousPermission entry : Permissions.DangerousPermission.values()) {
            if (lastLevel.equalsIgnoreCase(entry.toString())) {
                dangerous = true;
            }
        }

        return dangerous;
    }
}
