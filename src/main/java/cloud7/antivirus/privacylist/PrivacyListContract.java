/*
 * Declares what an app list screen implements so its presenter can toggle progress and deliver a
 * list of apps.
 */
package cloud7.antivirus.privacylist;

import cloud7.antivirus.model.AppInfo;

import java.util.List;

public interface PrivacyListContract  {

    interface View {

        void showProgress();

        void hideProgress();


        /**
         * The list arrives already filtered by category and sorted.
         */
        void showApps(List<AppInfo> appList);


    }

}
