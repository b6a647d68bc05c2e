/* Stand-in for the billing service used by the purchase screen: it answers unpaid (see app.billing.BillingClient). */
package billing;

import android.app.Activity;

import app.billing.BillingClient;
import app.billing.Product;
import app.billing.PurchaseListener;

/**
 * Products, purchase and restore for the purchase screen, over {@link BillingClient}. The store
 * is never reached: a purchase does not complete and a restore finds nothing.
 */
public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();

    private final ListenerRegistry listenerRegistry = new ListenerRegistry();

    private BillingManager() {
        // Purchase updates from the client reach the screen's listeners too.
        BillingClient.getInstance().getPurchaseObservable().addListener(new PurchaseListener() {
            @Override
            public void onPurchaseUpdated(int purchaseState, Product purchase) {
                listenerRegistry.notifyListeners(BillingListener.EVENT_PURCHASE, purchase);
            }
        });
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public ListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    /** The cached state of one product: no price, owned only if the client says so. */
    public Product queryProduct(String productId) {
        return BillingClient.getInstance().getProduct(productId);
    }

    public boolean isPurchased(String productId) {
        return BillingClient.getInstance().isPurchased(productId);
    }

    /** Queries every product again; each result reaches the listeners. */
    public void refresh() {
        for (Product product : BillingClient.getInstance().getProducts()) {
            listenerRegistry.notifyListeners(BillingListener.EVENT_QUERY, product);
        }
    }

    /** Looks for earlier purchases; none is found, so each product comes back not owned. */
    public void restore() {
        for (Product product : BillingClient.getInstance().getProducts()) {
            listenerRegistry.notifyListeners(BillingListener.EVENT_RESTORE, product);
        }
    }

    /** Starts a purchase; it ends unavailable and the product stays not owned. */
    public void purchase(Activity activity, String productId) {
        BillingClient.getInstance().purchase(activity, productId);
    }
}
