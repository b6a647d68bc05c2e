/*
 * Sets up the billing client with a monthly subscription and a lifetime product, and copies
 * purchase status into the static AppConfig.adEnabled and lifetimeVip flags. A purchase listener
 * keeps those flags current and posts a BillingChangeEvent on the main-thread bus after each
 * update. It also counts app opens in BillingPreferences.
 */
package app.gallery;

import app.billing.BillingClient;
import app.billing.BillingConfig;
import app.billing.Product;
import app.billing.PurchaseListener;
import app.model.MainThreadEventBus;

import billing.BillingChangeEvent;

import app.album.AdHelper;
import app.gallery.AppConfig;

public abstract class BillingManager {

    /**
     * Any purchased item turns ads off and stops them, but only the lifetime product id sets
     * lifetimeVip. The event is posted even when neither flag changes.
     */
    private static final PurchaseListener purchaseListener = (purchaseState, purchase) -> {
        if (AppConfig.adEnabled && purchase.isPurchased()) {
            AppConfig.adEnabled = false;
            AdHelper.stopAds();
        }
        if (!BillingManager.lifetimeVip && purchase.isPurchased()) {
            if ("gallerystory_lifetime_vip".equals(purchase.getProductId())) {
                lifetimeVip = true;
            }
        }
        MainThreadEventBus.getInstance().post(new BillingChangeEvent());
    };

    private static int appOpenCount;
    public static boolean lifetimeVip;

    public static void initBilling() {
        // Initialization and listener registration happen only while the client reports that it is
        // not ready.
        if (!BillingClient.getInstance().isReady()) {
            BillingClient.getInstance().init(BillingConfig.builder()
                    .setLicenseKey("YOUR_BILLING_PUBLIC_KEY")
                    .addProduct(Product.subscription("gallerystory_subs_month", "gallerystory-subs-month-case1", "gallerystory-subs-month-case1"))
                    .addProduct(Product.lifetime("gallerystory_lifetime_vip")));
            AppConfig.adEnabled = !BillingClient.getInstance().isSubscribed();
            lifetimeVip = BillingClient.getInstance().isPurchased("gallerystory_lifetime_vip");
            BillingClient.getInstance().getPurchaseObservable().addListener(BillingManager.purchaseListener);
        }
    }

    public static void countAppOpen() {
        // Reads the stored count, adds one and writes it back, so a stored 4 becomes 5 and a
        // missing key gives 1.
        appOpenCount = BillingPreferences.getInstance().getInt("billing_app_open_count", 0) + 1;
        BillingPreferences.getInstance().putInt("billing_app_open_count", appOpenCount);
    }
}
