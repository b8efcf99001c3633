/*
 * Loads one app by package name from an AppRepository, rewrites its entry list into sections, and
 * hands it to a details view. loadAppDetails shows progress, and in the repository callback it
 * first reorders the entries, then hides progress and passes the same AppInfo on. The only state
 * is the view and repository given to the constructor.
 */
package cloud7.antivirus.privacydetailslist;

import android.util.Log;

import cloud7.antivirus.control.AppRepository;
import cloud7.antivirus.model.AppEntry;
import cloud7.antivirus.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDetailsPresenter{
    private static final String TAG = PrivacyDetailsPresenter.class.getSimpleName();

    private AppRepository appRepository;
    private PrivacyDetailsContract.View view;

    public PrivacyDetailsPresenter(PrivacyDetailsContract.View view, AppRepository appRepository) {
        this.view = view;
        this.appRepository = appRepository;
    }

    public void loadAppDetails(String packageName) {
        view.showProgress();
        appRepository.getById(packageName, new AppRepository.AppCallback() {
            @Override
            public void onApp(AppInfo appInfo) {
                // setEntries replaces the list on the AppInfo itself, so the view receives the
                // sectioned list. Rebuilding an already sectioned list gives the same result,
                // because the header levels -2 and -1 match neither filter.
                buildPermissionList(appInfo);
                view.hideProgress();
                view.showDetails(appInfo);
            }
        });
    }

    // Entries of level 1 follow a -2 header, entries of level 0 a -1 header; a header without entries is dropped
    private void buildPermissionList(AppInfo appInfo) {
        List<AppEntry> entries = new ArrayList<>();

        AppEntry dangerousHeader = new AppEntry();
        dangerousHeader.setLevel(-2);
        entries.add(dangerousHeader);
        // Both passes keep the repository's order within each level. Entries whose level is
        // neither 0 nor 1 are dropped.
        for (AppEntry entry: appInfo.getEntries()) {
            if (entry.getLevel() == 1) {
                Log.e(TAG, "setPermissionsList: danger - " + entry.getName());
                entries.add(entry);
            }
        }
        // The index records where the normal header will go. For example, with one level-1 entry
        // the list is [-2 header, entry], so the index is 2; with none the list is cleared and the
        // index stays 0.
        int index = 0;
        if (entries.size() == 1) {
            entries.clear();
        } else {
            index = entries.size();
        }


        AppEntry normalHeader = new AppEntry();
        normalHeader.setLevel(-1);
        entries.add(normalHeader);

        for (AppEntry entry: appInfo.getEntries()) {
            if (entry.getLevel() == 0) {
                Log.e(TAG, "setPermissionsList: normal - " + entry.getName());
                entries.add(entry);
            }
        }
        // If no level-0 entry followed, the -1 header is the last element and is removed. For
        // example, [-2 header, A, -1 header] has size 3, which equals 2+1, so the header at index
        // 2 is removed; with no entries at all, [-1 header] is removed at index 0, leaving an
        // empty list.
        if (entries.size() == index + 1) {
            entries.remove(index);
        }

        appInfo.setEntries(entries);
    }

}
