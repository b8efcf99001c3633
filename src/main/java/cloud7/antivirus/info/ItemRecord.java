package cloud7.antivirus.info;

/**
 * A scan's state as the bus carries it: issues found, percent done, the path being scanned and
 * the files scanned. Package-private fields, no setters. The no-argument form leaves zeros and a
 * null path.
 */
public class ItemRecord {
    int issuesCount;
    float percent;
    String currentPath;
    int filesScanned;

    public ItemRecord(){}

    public ItemRecord(int issuesCount, float percent, String currentPath, int filesScanned){
        this.issuesCount = issuesCount;
        this.percent = percent;
        this.currentPath = currentPath;
        this.filesScanned = filesScanned;
    }

    public int getIssuesCount() { return issuesCount; }
    public float getPercent(){ return percent; }
    public String getCurrentPath(){ return currentPath; }
    public int getFilesScanned() { return filesScanned; }
}
