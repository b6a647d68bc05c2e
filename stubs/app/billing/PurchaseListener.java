/* Stand-in for the billing library's purchase callback. */
package app.billing;

/**
 * Told of every purchase update, completed or not.
 */
public interface PurchaseListener {
    int STATE_PURCHASED = 0;
    int STATE_CANCELED = 1;
    int STATE_UNAVAILABLE = 3;

    void onPurchaseUpdated(int purchaseState, Product purchase);
}
