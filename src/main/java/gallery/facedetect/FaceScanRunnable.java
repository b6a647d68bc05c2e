/*
 * Runnable whose run starts a face scan through ModuleInstallCallback.startScan.
 */
package gallery.facedetect;

public final class FaceScanRunnable implements Runnable {
    public FaceScanRunnable(final FaceScanManager.ScanRequest request) {
    }

    @Override
    public final void run() {
        ModuleInstallCallback.startScan(null);
    }
}
