/*
 * Connects a DataRepository to a scan report view. Each public method first calls onLoadStarted
 * and then hands the repository a listener. When the repository answers, the listener calls
 * onLoadFinished and only then delivers the result: the report, the threat list or, for resolving,
 * a change notice. The presenter keeps no state beyond its two references, so calls may overlap
 * and each one ends its own loading phase.
 */
package cloud7.antivirus.scanreport;

import cloud7.antivirus.control.DataRepository;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

public class ScanReportPresenter {

    private static final String TAG = ScanReportPresenter.class.getSimpleName();
    private final DataRepository repository;
    private final ScanReportContract.ScanReportView view;

    public ScanReportPresenter(DataRepository repository, ScanReportContract.ScanReportView view) {
        this.repository = repository;
        this.view = view;
    }

    public void loadLatestReport() {
        view.onLoadStarted();

        // Both report loaders share this listener shape; whatever report the repository passes,
        // null included, goes to onReportLoaded as it is.
        repository.loadLatestEntry(new DataRepository.EntryListener() {
            @Override
            public void onEntry(ScanReport report) {
                view.onLoadFinished();
                view.onReportLoaded(report);
            }
        });
    }

    /**
     * Like loadLatestReport, but loads the report with the given id.
     */
    public void loadReport(long reportId) {
        view.onLoadStarted();

        repository.loadEntry(reportId, new DataRepository.EntryListener() {
            @Override
            public void onEntry(ScanReport report) {
                view.onLoadFinished();
                view.onReportLoaded(report);
            }
        });
    }

    /**
     * Loads the threat list of the given report.
     */
    public void loadThreats(long reportId) {
        view.onLoadStarted();

        repository.loadThreats(reportId, new DataRepository.ThreatListListener() {
            @Override
            public void onThreats(List<ThreatInfo> infoList) {
                view.onLoadFinished();
                view.onThreatsLoaded(infoList);
            }
        });
    }

    public void resolveThreats(List<ThreatInfo> infoList) {
        view.onLoadStarted();

        // The int the repository passes back is not read; the view only hears that reports
        // changed.
        repository.resolveThreats(infoList, new DataRepository.ValueListener() {
            @Override
            public void onValue(int value) {
                view.onLoadFinished();
                view.onReportsChanged();
            }
        });
    }
}
