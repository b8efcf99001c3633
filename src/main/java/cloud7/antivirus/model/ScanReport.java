/*
 * A plain mutable bean with a getter and setter per column and no validation. Each field holds
 * whatever the code that fills it sets.
 */
package cloud7.antivirus.model;

/**
 * One row of the reports table: what a scan found and what was done about it. selected is the
 * history list's check mark and is not stored.
 */
public class ScanReport {
    private long id;
    private int issuesCount;
    private int deletedCount;
    private int ignoredCount;
    /**
     * No range check is made: a value outside 0..3 is stored as given.
     */
    private int scanType;
    private String scanPath;
    private long scanDuration;
    private int filesScanned;
    private boolean deleted;
    /**
     * Kept as text. Because the format is fixed width, comparing two such strings as text also
     * gives their time order.
     */
    private String scanDate;
    private String updatedAt;
    /**
     * False for every new instance, so the history list starts with nothing checked.
     */
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIssuesCount() {
        return issuesCount;
    }

    public void setIssuesCount(int issuesCount) {
        this.issuesCount = issuesCount;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }

    public int getIgnoredCount() {
        return ignoredCount;
    }

    public void setIgnoredCount(int ignoredCount) {
        this.ignoredCount = ignoredCount;
    }

    /** 0 scheduled, 1 on demand, 2 real time, 3 custom. */
    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getScanPath() {
        return scanPath;
    }

    public void setScanPath(String scanPath) {
        this.scanPath = scanPath;
    }

    /** In milliseconds. */
    public long getScanDuration() {
        return scanDuration;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public int getFilesScanned() {
        return filesScanned;
    }

    public void setFilesScanned(int filesScanned) {
        this.filesScanned = filesScanned;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC. */
    public String getScanDate() {
        return scanDate;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
