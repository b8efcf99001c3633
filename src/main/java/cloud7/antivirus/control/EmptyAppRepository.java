/*
 * Singleton AppRepository in which every method does nothing. No callback is ever invoked, and
 * save and clearAll store nothing. CachedAppRepository uses it as its local repository, so its
 * getAll fallback through this class never answers, and saves sent here are dropped.
 */
package cloud7.antivirus.control;

import android.content.Context;
import android.util.Log;

import cloud7.antivirus.AVApplication;
import cloud7.antivirus.model.AppInfo;

public class EmptyAppRepository implements AppRepository {
    private static String TAG = EmptyAppRepository.class.getSimpleName();
    private static EmptyAppRepository instance = null;
    private final Context context;

    private EmptyAppRepository(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on first call with the application context from AVApplication.
     */
    public static EmptyAppRepository getInstance() {

        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new EmptyAppRepository(AVApplication.getContext());
        }

        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void getSummary(SummaryCallback callback) {

    }

    @Override
    public void getAll(AppListCallback callback) {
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
}
