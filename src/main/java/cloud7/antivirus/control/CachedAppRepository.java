package cloud7.antivirus.control;

import android.content.Context;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.model.AppSummary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last app list in memory, keyed by getPackageName in insertion order. dirty is static
 * and starts true, so the first getAll always reads the installed apps.
 */
public class CachedAppRepository implements AppRepository {
    private static String TAG = CachedAppRepository.class.getSimpleName();
    private static CachedAppRepository instance = null;
    Context context;
    public static volatile boolean dirty = true;
    private AppRepository localRepository = EmptyAppRepository.getInstance();
    private AppRepository remoteRepository = InstalledAppRepository.getInstance();
    private Map<String, AppInfo> cache;

    private CachedAppRepository(Context context) {

        this.context = context;
    }

    public static CachedAppRepository getInstance() {

        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new CachedAppRepository(AVApplication.getContext());
        }

        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void getSummary(final SummaryCallback callback) {

            getAll(new AppListCallback() {
                @Override
                public void onAppList(List<AppInfo> appList) {
                    int total=0;
                    int safe=0;
                    int mediumRisk=0;
                    int lowRisk=0;
                    int highRisk=0;
                    for (AppInfo app : appList){
                        // Risk levels 0 to 3 count as safe, low, medium and high risk; any other
                        // level adds to total only.
                        switch(app.getRiskLevel()){
                            case 0: safe++;break;
                            case 1: lowRisk++;break;
                            case 2: mediumRisk++;break;
                            case 3: highRisk++;break;
                        }
                        total++;
                    }

                    AppSummary summary = new AppSummary(total,safe,lowRisk,mediumRisk,highRisk);
                    callback.onSummary(summary);
                }
            });

    }

    @Override
    public void getAll(final AppListCallback callback) {

        // The cache is served only while dirty is false. Setting dirty from outside forces a
        // rescan on the next call.
        if (cache != null && !CachedAppRepository.dirty) {
            //use cache
            callback.onAppList(new ArrayList<>(cache.values()));

        } else if (CachedAppRepository.dirty) {
            // fetch from remote: INSTALLED APPS
            fetchFromRemote(callback);

        } else {
            // read from local repository
            localRepository.getAll(new AppListCallback() {
                @Override
                public void onAppList(List<AppInfo> appList) {
                    updateCache(appList);
                    callback.onAppList(new ArrayList<>(cache.values()));
                }
            });
        }
    }

    @Override
    public void getById(final String id, final AppCallback callback) {

        AppInfo cachedApp = lookup(id);

        if (cachedApp != null) {
            callback.onApp(cachedApp);
        } else {
            // The local repository never answers, so the installed apps are read again and the
            // id is looked up in the refreshed cache.
            dirty = true;
            getAll(new AppListCallback() {
                @Override
                public void onAppList(List<AppInfo> appList) {
                    callback.onApp(lookup(id));
                }
            });
        }
    }

    @Override
    public void clearAll() {

    }

    @Override
    public void save(AppInfo app) {
    }

    private void fetchFromRemote(final AppListCallback callback) {
        Log.e(TAG, "getTasksNew: ");
            remoteRepository.getAll(new AppListCallback() {
                @Override
                public void onAppList(List<AppInfo> appList) {
                    // The cache is refreshed and dirty cleared before the list is persisted and
                    // handed over. The caller gets a copy, so changing it leaves the cache
                    // untouched.
                    updateCache(appList);
                    persistAll(appList);
                    callback.onAppList(new ArrayList<>(cache.values()));
                }
            });

    }

    private void updateCache(List<AppInfo> appList) {

        if (cache == null) {
            cache = new LinkedHashMap<>();
        }

        cache.clear();

        for (AppInfo app : appList) {
            cache.put(app.getPackageName(), app);
        }

        dirty = false;

    }

    private void persistAll(List<AppInfo> appList) {
        localRepository.clearAll();

        for (AppInfo app : appList) {
            localRepository.save(app);
        }
    }

    private AppInfo lookup(String id) {

        // An empty cache counts as a miss, so getById reads the installed apps again.
        if (cache != null && !cache.isEmpty()) {
            return cache.get(id);
        }

        return null;
    }
}
