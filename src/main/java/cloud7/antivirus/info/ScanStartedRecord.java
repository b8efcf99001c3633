package cloud7.antivirus.info;

/**
 * Only the no-argument form exists, so all counts are 0 and the path is null.
 */
public class ScanStartedRecord extends ItemRecord{}
