/*
 * Declares what a details screen implements so its presenter can toggle progress and show one app.
 */
package cloud7.antivirus.privacydetailslist;

import cloud7.antivirus.model.AppInfo;

public interface PrivacyDetailsContract{


    interface View {

        void showProgress();

        void hideProgress();


        /**
         * This receives the AppInfo after the presenter has already rewritten its entries into
         * sections with headers.
         */
        void showDetails(AppInfo appInfo);


    }

}
