/*
 * Forwards scan start and stop requests from the progress screen to the ScanController it is
 * given, passing the scan type on unchanged.
 */
package cloud7.antivirus.scanprogress;

import cloud7.antivirus.control.ScanController;

public class ScanProgressPresenter {

    private final ScanController controller;
    private final ScanProgressContract.ScanProgressView view;

    public ScanProgressPresenter(ScanController controller, ScanProgressContract.ScanProgressView view) {
        this.controller = controller;
        this.view = view;
    }

    public void startScan(int scanType) {
        controller.startScan(scanType);
    }

    public void stopScan() {
        controller.stopScan();
    }

}
