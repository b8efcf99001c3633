package cloud7.antivirus.control;

/**
 * Starts scans by sending requests to the scanning service.
 */
public interface ScanController {

    void startScan(int scanType);

    void startDefaultScan();
}
