/*
 * App-data source in which every getter hands its result to a listener instead of returning it. A
 * caller therefore gets the answer later, possibly on another thread, or not at all, as with
 * EmptyAppRepository.
 */
package cloud7.antivirus.control;

import cloud7.antivirus.model.AppInfo;
import cloud7.antivirus.model.AppSummary;

import java.util.List;

public interface AppRepository {

    void getSummary(SummaryCallback callback);

    void getAll(AppListCallback callback);

    void getById(String id, AppCallback callback);

    void clearAll();

    void save(AppInfo app);


    interface AppListCallback {
        void onAppList(List<AppInfo> appList);
    }

    interface AppCallback {
        void onApp(AppInfo app);
    }

    interface SummaryCallback {
        void onSummary(AppSummary summary);
    }
}
