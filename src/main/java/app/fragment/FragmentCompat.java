/*
 * Static hooks taking a framework Fragment with a request code and either an activity result or
 * permission arrays; both bodies are empty.
 */
package app.fragment;

import android.app.Fragment;
import android.content.Intent;

public abstract class FragmentCompat {
    public static void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
    }
}
