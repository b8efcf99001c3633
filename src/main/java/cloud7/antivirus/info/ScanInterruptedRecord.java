/*
 * Passes all four scan values unchanged to the ItemRecord constructor, so a stopped scan differs
 * from the others by class alone.
 */
package cloud7.antivirus.info;

/**
 * Carries no data beyond ItemRecord; only the type differs.
 */
public class ScanInterruptedRecord extends ItemRecord{
    public ScanInterruptedRecord(int issuesCount, float percent, String currentPath, int filesScanned) {
        super(issuesCount, percent, currentPath, filesScanned);
    }
}
