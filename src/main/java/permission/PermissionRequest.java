/*
 * Holds one permission request, built through Builder and read by PermissionUtils.request: the
 * asking activity, the request code, the permissions and an optional rationale dialog builder.
 */
package permission;

import android.app.Activity;

import rationale.RationaleDialog;

/**
 * One permission request: the activity that asks, its request code, the permissions and the
 * rationale shown when Android suggests an explanation.
 */
public final class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final RationaleDialog.Builder rationale;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        // Cloned at build, so changes to the caller's array after build do not reach the request.
        this.permissions = builder.permissions.clone();
        this.rationale = builder.rationale;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // Returns a fresh copy each time, so callers cannot alter the stored permissions.
        return permissions.clone();
    }

    public RationaleDialog.Builder getRationale() {
        return rationale;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        /**
         * Stays null unless set, and a null rationale means no explanation dialog is shown.
         */
        private RationaleDialog.Builder rationale;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // Kept as given until build copies it.
            this.permissions = permissions;
        }

        public Builder setRationale(RationaleDialog.Builder rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * Same as setRationale.
         */
        public Builder setDialogBuilder(RationaleDialog.Builder rationale) {
            return setRationale(rationale);
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
