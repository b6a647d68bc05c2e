/* Stand-in for the billing service: it answers unpaid. No store is reached, a purchase never completes and a restore finds nothing. */
package app.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's link to the store. Here the store is never reached: prices stay unknown, a purchase
 * ends unavailable, a restore finds nothing, and every ownership query answers false.
 */
public class BillingClient {
    private static final BillingClient INSTANCE = new BillingClient();

    private final PurchaseObservable purchaseObservable = new PurchaseObservable();
    private final Set<String> owned = Collections.synchronizedSet(new HashSet<>());
    private BillingConfig config;

    private BillingClient() {
    }

    public static BillingClient getInstance() {
        return INSTANCE;
    }

    public void init(BillingConfig config) {
        this.config = config;
    }

    public boolean isReady() {
        return config != null;
    }

    public PurchaseObservable getPurchaseObservable() {
        return purchaseObservable;
    }

    /** The products set up by {@link #init}, each with its current ownership. */
    public List<Product> getProducts() {
        List<Product> products = new ArrayList<>();
        if (config != null) {
            for (Product product : config.getProducts()) {
                products.add(product.withPurchased(owned.contains(product.getProductId())));
            }
        }
        return products;
    }

    /** The product with this id; an unknown id gives a lifetime product that is not owned. */
    public Product getProduct(String productId) {
        for (Product product : getProducts()) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return Product.lifetime(productId).withPurchased(owned.contains(productId));
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    /** True when any subscription is owned. */
    public boolean isSubscribed() {
        for (Product product : getProducts()) {
            if (product.isSubscription() && product.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The store cannot be reached, so the purchase ends unavailable and nothing is owned.
     */
    public void purchase(Activity activity, String productId) {
        purchaseObservable.notifyListeners(PurchaseListener.STATE_UNAVAILABLE, getProduct(productId));
    }

    /**
     * The store's answer to a purchase. Nothing in the app calls this, and the stand-in never
     * does either, so the app stays unpaid; a test may call it to stand for a purchase the store
     * completed.
     */
    public void onPurchasesUpdated(int purchaseState, String productId) {
        if (purchaseState == PurchaseListener.STATE_PURCHASED) {
            owned.add(productId);
        }
        purchaseObservable.notifyListeners(purchaseState, getProduct(productId));
    }
}
