/*
 * Contract for scan-report storage: deleting, loading and resolving threats. Results arrive
 * through the listener interfaces below instead of return values, so a caller must not read a
 * result right after the call returns.
 */
package cloud7.antivirus.control;

import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

public interface DataRepository {

    void deleteSelectedEntries(List<ScanReport> entries, CountListener callback);

    void deleteEntriesOlderThan(int days, CountListener callback);

    void loadEntry(long id, EntryListener callback);

    void loadLatestEntry(EntryListener callback);

    void loadAllEntries(EntryListListener callback);

    /**
     * The only member with neither arguments nor a listener, so the caller gets no signal when it
     * has finished.
     */
    void resetPendingThreats();

    void resolveThreats(List<ThreatInfo> threats, ValueListener callback);

    void resolveThreat(ThreatInfo threat, ValueListener callback);

    void loadThreats(long reportId, ThreatListListener callback);

    interface EntryListListener {
        void onEntries(List<ScanReport> entries);
    }

    interface EntryListener {
        void onEntry(ScanReport entry);
    }

    interface ThreatListListener {
        void onThreats(List<ThreatInfo> threats);
    }

    interface CountListener {
        void onCount(int count);
    }

    interface ValueListener {
        void onValue(int value);
    }
}
