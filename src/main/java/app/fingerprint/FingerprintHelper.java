package app.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import app.gallery.AppSettings;

/**
 * Fingerprint unlock of the private space: whether the device can read fingerprints, whether one
 * is enrolled, and whether the user turned the unlock on.
 */
public final class FingerprintHelper {

    private FingerprintHelper() {
    }

    @SuppressWarnings("deprecation")
    private static FingerprintManager getManager(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return null;
        }
        return context.getSystemService(FingerprintManager.class);
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static boolean isHardwareAvailable(Context context) {
        FingerprintManager manager = getManager(context);
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager manager = getManager(context);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * On only while the user wants it and a fingerprint can be used.
     */
    public static boolean isUnlockEnabled(Context context) {
        return AppSettings.getInstance().isEnableFingerprint() && hasEnrolledFingerprints(context);
    }
}
