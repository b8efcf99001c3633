/*
 * Declares the callbacks HistoryPresenter uses to push loading state, report lists and delete
 * counts to the history screen.
 */
package cloud7.antivirus.history;

import cloud7.antivirus.model.ScanReport;

import java.util.List;

public interface HistoryContract {

    interface HistoryView {

        void showReports(List<ScanReport> reports);

        void showLoading();

        void onHistoryDeleted(int count);

        void hideLoading();

    }


}
