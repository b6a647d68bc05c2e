/* Stand-in for the billing library's purchase listeners. */
package app.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners told of purchase updates.
 */
public class PurchaseObservable {
    private final List<PurchaseListener> listeners = new ArrayList<>();

    public void addListener(PurchaseListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(PurchaseListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void notifyListeners(int purchaseState, Product purchase) {
        List<PurchaseListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (PurchaseListener listener : copy) {
            listener.onPurchaseUpdated(purchaseState, purchase);
        }
    }
}
