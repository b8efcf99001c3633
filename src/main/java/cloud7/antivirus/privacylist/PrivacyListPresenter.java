package cloud7.antivirus.privacylist;

import android.util.Log;

import cloud7.antivirus.control.AppRepository;
import cloud7.antivirus.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivacyListPresenter {

    private static final String TAG = PrivacyListPresenter.class.getSimpleName();
    private AppRepository repository;
    private PrivacyListContract.View view;

    public PrivacyListPresenter(PrivacyListContract.View view, AppRepository repository) {
        this.view = view;
        this.repository = repository;
    }


    /**
     * Progress is hidden before the filtered, sorted list reaches the view; sorting uses AppInfo's
     * own ordering.
     */
    public void loadApps(int category) {
        Log.e(TAG, "getApplicationList: ");
        view.showProgress();
        repository.getAll(new AppRepository.AppListCallback() {
            @Override
            public void onAppList(List<AppInfo> appInfos) {

                List<AppInfo> appList = filterByCategory(category, appInfos);
                Collections.sort(appList);
                view.hideProgress();
                view.showApps(appList);
            }
        });
    }

    // A category of -1 keeps the whole list
    private List<AppInfo> filterByCategory(int category, List<AppInfo> appList) {
        List<AppInfo> filteredList = new ArrayList<>();
        // An app is kept when getRiskLevel() equals the category. With -1 the list from the callback
        // is returned as is, so the sort in loadApps reorders that same list.
        if (category != -1) {
            for (AppInfo app: appList) {
                if (app.getRiskLevel() == category) {
                    filteredList.add(app);
                }
            }
            appList = filteredList;
        }
        return appList;
    }




}
