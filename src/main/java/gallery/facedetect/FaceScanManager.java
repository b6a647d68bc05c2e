/*
 * Runs a face scan over the stored person images, one at a time, after making sure the ML Kit face
 * detection module is present. requestFaceScan returns early while a scan runs; otherwise
 * ensureFaceModules checks whether the module is available and installs it if not. On success,
 * ModuleInstallCallback posts a FaceScanRunnable to the IO executor, which reaches runScan through
 * startScan. runScan sets the shared static scanning flag and builds a FaceScanner and a detector.
 * Its completion listener clears the flag and the scanner, closes the detector and may mark person
 * detection complete.
 */
package gallery.facedetect;

import app.gallery.AppSettings;
import app.gallery.db.DataManager;

import android.content.Context;

import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import prefs.MusicSettings;

// Facade over {@link FaceScanner}: ensures the ML Kit face module is installed and runs the
// background scan, one scan at a time.
public abstract class FaceScanManager {

    /**
     * Declares no members; instances are only handed along the request path.
     */
    public interface ScanRequest {
    }

    // Set while a scan runs so we never run two at once.
    private static volatile boolean scanning = false;

    /**
     * Scanner of the run in progress: assigned in runScan and set back to null by the completion
     * listener.
     */
    private static FaceScanner scanner;

    /**
     * ensureFaceModules calls exactly one of these per check when a listener is given: onInstalled
     * once the module is available or installed, onFailure when the availability check or the
     * install fails.
     */
    public interface ModuleInstallListener {
        void onInstalled();

        void onFailure(Exception exception);
    }

    /**
     * Package-private so the completion listener in runScan can drop the finished scanner.
     */
    static void setScanner(FaceScanner value) {
        scanner = value;
    }

    static void setScanning(boolean value) {
        scanning = value;
    }

    /**
     * Entry used by ModuleInstallCallback.startScan; runScan ignores the call while a scan is
     * running.
     */
    static void startScan(FaceScanManager.ScanRequest scanRequest) {
        runScan(scanRequest);
    }

    // Accurate detector without landmarks or classification; used for the module check and the scan.
    private static FaceDetectorOptions createDetectorOptions() {
        return new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .build();
    }

    // Reports success right away when the face module is available, otherwise asks Google Play to
    // install it first.
    public static void ensureFaceModules(Context context, FaceScanManager.ModuleInstallListener listener) {
        Context appContext = context.getApplicationContext();
        // The detector serves only as the API handle for the availability and install requests,
        // and every result path below closes it.
        FaceDetector installDetector = FaceDetection.getClient(createDetectorOptions());
        ModuleInstallClient installClient = ModuleInstall.getClient(appContext);
        installClient.areModulesAvailable(installDetector)
                .addOnSuccessListener(response -> {
                    if (response.areModulesAvailable()) {
                        installDetector.close();
                        if (listener != null) {
                            listener.onInstalled();
                        }
                        return;
                    }
                    // The module is missing, so an install is requested for the same detector API;
                    // the listener hears the outcome only after the install task ends.
                    ModuleInstallRequest installRequest = new ModuleInstallRequest.Builder()
                            .addApi(installDetector)
                            .build();
                    installClient.installModules(installRequest)
                            .addOnSuccessListener((ModuleInstallResponse installResponse) -> {
                                installDetector.close();
                                if (listener != null) {
                                    listener.onInstalled();
                                }
                            })
                            .addOnFailureListener(e -> {
                                installDetector.close();
                                if (listener != null) {
                                    listener.onFailure(e);
                                }
                            });
                })
                .addOnFailureListener(e -> {
                    installDetector.close();
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                });
    }

    private static void runScan(FaceScanManager.ScanRequest scanRequest) {
        // Returns silently while a scan runs; only the completion listener below resets the flag.
        if (scanning) {
            return;
        }
        scanning = true;
        // A new scanner for each run; the static field keeps it reachable until onComplete clears
        // it.
        scanner = new FaceScanner();
        FaceDetector detector = FaceDetection.getClient(createDetectorOptions());
        // start returns as soon as the work is queued on the background executor. With no images,
        // it calls onComplete synchronously, so the flag may already be false when start returns.
        scanner.start(detector, new FaceScanner.ScanListener() {
            // Progress is not forwarded anywhere.
            @Override
            public void onProgress(int scanned, int total) {
            }

            @Override
            public void onComplete(int scanned, int facesFound, boolean isCancelled) {
                // Reset before the settings work so a later requestFaceScan is not blocked by the
                // finished run.
                setScanning(false);
                setScanner(null);
                detector.close();
                // Marks detection complete and zeroes both story timers only when the run was not
                // cancelled, the flag was not yet set and the run had photos to go through.
                if (!isCancelled && !AppSettings.getInstance().isPersonDetectionComplete()
                        && !DataManager.getInstance().getAllPersonImages().isEmpty()) {
                    AppSettings.getInstance().setPersonDetectionComplete(true);
                    MusicSettings.getInstance().putLong("_story_time_same_date", 0L);
                    MusicSettings.getInstance().putLong("_story_time", 0L);
                }
            }
        });
    }

    public static void requestFaceScan(final Context context, final FaceScanManager.ScanRequest scanRequest) {
        // Checked before the module check so no availability or install request is made during a
        // scan; runScan checks again when the scan really starts.
        if (scanning) {
            return;
        }
        ensureFaceModules(context.getApplicationContext(),
                new ModuleInstallCallback(scanRequest));
    }
}
