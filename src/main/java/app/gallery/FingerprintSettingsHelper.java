/*
 * Opens a system settings screen where the user can enroll a fingerprint. The screen is a
 * vendor-specific settings activity chosen by the device brand, with generic screens as fallbacks.
 * openBrandFingerprintSettings maps the brand to an activity class in the settings package and
 * starts it for a result; unmatched brands go straight to the generic screens. If starting an
 * activity throws, it tries the fingerprint enrollment action on API 28 and later or the security
 * settings on older versions, and finally the main settings screen.
 */
package app.gallery;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

public abstract class FingerprintSettingsHelper {
    public static boolean isBrandMatch(String brand) {
        // A case-insensitive test of whether the argument contains the device brand. The direction
        // matters: the argument "abc" matches a device brand "ABC" but not "ABCD".
        return brand.toUpperCase().contains(getBrand().toUpperCase());
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static void openFingerprintSettings(AppCompatActivity activity, int requestCode) {
        // The three openers differ only in the intent action; each adds FLAG_ACTIVITY_NEW_TASK and
        // starts for a result with the caller's request code.
        Intent intent = new Intent("android.settings.FINGERPRINT_ENROLL");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSecuritySettings(AppCompatActivity activity, int requestCode) {
        Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSettings(AppCompatActivity activity, int requestCode) {
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFingerprintSettingsDefault(AppCompatActivity activity) {
        // Uses the fixed request code 9527, which the calling activity has to match when it
        // handles the result.
        openBrandFingerprintSettings(activity, 9527);
    }

    public static void openBrandFingerprintSettings(AppCompatActivity activity, int requestCode) {
        String className;
        try {
            // Brands are checked in order and the first match wins.
            if (isBrandMatch("sony")) {
                className = "com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
            } else if (isBrandMatch("oppo")) {
                className = "com.coloros.settings.feature.fingerprint.ColorFingerprintSettings";
            } else if (isBrandMatch("huawei") || isBrandMatch("honor")) {
                className = "com.android.settings.fingerprint.FingerprintSettingsActivity";
            } else if (isBrandMatch("xiaomi") || isBrandMatch("redmi")) {
                className = "com.android.settings.NewFingerprintActivity";
            } else if (isBrandMatch("OnePlus")) {
                className = "com.android.settings.biometrics.fingerprint.FingerprintEnrollIntroduction";
            } else if (isBrandMatch("Samsung")) {
                className = "com.android.settings.Settings$BiometricsAndSecuritySettingsActivity";
            } else if (isBrandMatch("MeiZu")) {
                className = "com.android.settings.Settings$SecurityDashboardActivity";
            } else if (isBrandMatch("ZTE") || isBrandMatch("KNT")) {
                className = "com.android.settings.ChooseLockGeneric";
            } else {
                // Unmatched brands skip the explicit component. Because this branch is inside the
                // try, a failure here also reaches the fallback chain below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    openFingerprintSettings(activity, requestCode);
                    return;
                }
                openSecuritySettings(activity, requestCode);
                return;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", className));
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    openFingerprintSettings(activity, requestCode);
                } else {
                    openSecuritySettings(activity, requestCode);
                }
            } catch (Exception fallbackError) {
                openSettings(activity, requestCode);
            }
        }
    }
}
