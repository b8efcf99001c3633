package cloud7.antivirus.control;

import cloud7.antivirus.model.ScanReport;
import cloud7.antivirus.model.ThreatInfo;

import java.util.List;

/**
 * Storage contract for scan reports and threat entries. Every read and most writes answer through
 * a listener, not a return value.
 */
public interface DataRepository {

    void saveEntries(List<ScanReport> entry, CountListener callback);

    void loadCount(int type, CountListener callback);

    void loadEntry(long id, EntryListener callback);

    void getEntryListener(EntryListener callback);

    void getEntriesListener(EntryListListener callback);

    void clearData();

    void saveUsages(List<ThreatInfo> usage, ValueListener callback);

    void saveUsage(ThreatInfo usage, ValueListener callback);

    void loadEntries(long task_id, UsageListListener callback);

    interface EntryListListener {
        void onEntries(List<ScanReport> entries);
    }

    interface EntryListener {
        void onEntry(ScanReport entry);
    }

    interface UsageListListener {
        void onUsages(List<ThreatInfo> usage);
    }

    interface CountListener {
        void onCount(int count);
    }

    interface ValueListener {
        void onValue(int value);
    }
}
