/*
 * Mediates between a DataRepository and the history view. Each operation first calls showLoading
 * on the view, then asks the repository for data or deletions. It passes an anonymous listener,
 * whose callback pushes the result to the view and then calls hideLoading. Both delete paths
 * report through onHistoryDeleted, which the fragment answers by calling loadAll.
 */
package cloud7.antivirus.history;

import cloud7.antivirus.control.DataRepository;
import cloud7.antivirus.model.ScanReport;

import java.util.List;

public class HistoryPresenter {

    private final DataRepository dataSource;
    private final HistoryContract.HistoryView view;
    private static final String TAG = HistoryPresenter.class.getSimpleName();


    public HistoryPresenter(DataRepository dataSource, HistoryContract.HistoryView view) {
        this.dataSource = dataSource;
        this.view = view;
    }


    public void loadAll() {

        view.showLoading();
            // The listener's callback is where the view gets the list; it runs whenever the
            // repository invokes it.
            dataSource.loadAllEntries(new DataRepository.EntryListListener() {

                @Override
                public void onEntries(List<ScanReport> entries) {

                    view.showReports(entries);
                    view.hideLoading();

                }
            });

    }

    public void deleteItems(List<ScanReport> dataList) {

        view.showLoading();
        // The count reported is whatever the repository returns for the given list.
        dataSource.deleteSelectedEntries(dataList, new DataRepository.CountListener() {
            @Override
            public void onCount(int count) {

                view.onHistoryDeleted(count);

                view.hideLoading();

            }
        });

    }

    public void deleteOlderThan(int days) {


        view.showLoading();
        // The day threshold is passed unchanged; the repository decides which entries count as
        // older.
        dataSource.deleteEntriesOlderThan(days, new DataRepository.CountListener() {
            @Override
            public void onCount(int count) {

                view.onHistoryDeleted(count);

                view.hideLoading();

            }
        });

    }

}
