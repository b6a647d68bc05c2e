/*
 * Starts a face scan once the face module is installed, by posting a FaceScanRunnable to the IO
 * executor; install failures start nothing.
 */
package gallery.facedetect;

import executor.AppExecutors;

class ModuleInstallCallback implements FaceScanManager.ModuleInstallListener {

    private final FaceScanManager.ScanRequest request;

    ModuleInstallCallback(FaceScanManager.ScanRequest request) {
        this.request = request;
    }

    /**
     * Static entry used by FaceScanRunnable; forwards to FaceScanManager.startScan.
     */
    public static void startScan(FaceScanManager.ScanRequest request) {
        FaceScanManager.startScan(request);
    }

    @Override
    public void onInstalled() {
        AppExecutors.getIoExecutor().execute(new FaceScanRunnable(request));
    }

    @Override
    public void onFailure(Exception exception) {
        // Without the face module no scan is started.
    }
}
