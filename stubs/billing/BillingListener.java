/* Stand-in for the billing library's product callback. */
package billing;

import app.billing.Product;

/**
 * Told of each product result: after a purchase, a restore or a query.
 */
public interface BillingListener {
    int EVENT_PURCHASE = 1;
    int EVENT_RESTORE = 2;
    int EVENT_QUERY = 3;

    void onProductResult(int event, Product product);
}
