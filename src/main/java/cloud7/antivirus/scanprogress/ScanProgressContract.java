/*
 * Marker view contract for the scan progress screen; it declares no methods.
 */
package cloud7.antivirus.scanprogress;

public interface ScanProgressContract {

    interface ScanProgressView {

    }

}
