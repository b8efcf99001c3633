package cloud7.antivirus.control;

/**
 * Starts and stops scans by sending requests to the scanning service.
 */
public interface ScanController {

    void startScan(int scanType);

    void stopScan();
}
