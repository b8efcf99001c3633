/*
 * Callbacks a report screen implements: load start and end, the loaded report, its threat list,
 * and a notice that stored reports have changed.
 */
package cloud7.antivirus.scanreport;

import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

public interface ScanReportContract {

    interface ScanReportView {

        void onLoadStarted();

        void onLoadFinished();

        void onReportLoaded(ScanReport report);

        void onThreatsLoaded(List<ThreatInfo> threats);

        /**
         * Both implementations react by calling presenter.loadLatestReport.
         */
        void onReportsChanged();

    }

}
