package cloud7.antivirus.scanreport;

import cloud7.antivirus.control.DataRepository;
import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

/**
 * Every request follows the same order: onLoadStarted, then onLoadFinished once the repository
 * answers, and only then the result.
 */
public class ScanReportPresenter {

    private static final String TAG = ScanReportPresenter.class.getSimpleName();
    private final DataRepository scanner;
    private final ScanReportContract.ScanReportView view;

    public ScanReportPresenter(DataRepository scanner, ScanReportContract.ScanReportView view) {
        this.scanner = scanner;
        this.view = view;
    }

    /**
     * Loads a report through the repository's entry listener.
     */
    public void startScan() {
        view.onLoadStarted();

        scanner.loadLatestEntry(new DataRepository.EntryListener() {
            @Override
            public void onEntry(ScanReport report) {
                view.onLoadFinished();
                view.onReportLoaded(report);
            }
        });
    }

    /**
     * Like startScan, but loads the report stored under timestamp ts.
     */
    public void startScanFrom(long ts) {
        view.onLoadStarted();

        scanner.loadEntry(ts, new DataRepository.EntryListener() {
            @Override
            public void onEntry(ScanReport report) {
                view.onLoadFinished();
                view.onReportLoaded(report);
            }
        });
    }

    /**
     * Loads the threat list recorded under the given timestamp.
     */
    public void loadItems(long timestamp) {
        view.onLoadStarted();

        scanner.loadThreats(timestamp, new DataRepository.ThreatListListener() {
            @Override
            public void onThreats(List<ThreatInfo> infoList) {
                view.onLoadFinished();
                view.onThreatsLoaded(infoList);
            }
        });
    }

    /**
     * The int from the listener is ignored; the view is only told that reports changed.
     */
    public void deleteItems(List<ThreatInfo> infoList) {
        view.onLoadStarted();

        scanner.resolveThreats(infoList, new DataRepository.ValueListener() {
            @Override
            public void onValue(int value) {
                view.onLoadFinished();
                view.onReportsChanged();
            }
        });
    }
}
