/*
 * Keeps billing values in a preference store named billing_preference, reached through one shared,
 * lazily created instance.
 */
package app.gallery;

import xf.BasePreferences;

public class BillingPreferences extends BasePreferences {
    private static BillingPreferences instance;

    public static BillingPreferences getInstance() {
        // Double-checked creation: the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (BillingPreferences.class) {
                if (instance == null) {
                    instance = new BillingPreferences();
                }
            }
        }

        return instance;
    }

    public BillingPreferences() {
        super("billing_preference");
    }
}
