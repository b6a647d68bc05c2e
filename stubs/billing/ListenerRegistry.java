/* Stand-in for the billing library's listener list. */
package billing;

import app.billing.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners told of product results.
 */
public class ListenerRegistry {
    private final List<BillingListener> listeners = new ArrayList<>();

    public void addListener(BillingListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(BillingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void notifyListeners(int event, Product product) {
        List<BillingListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BillingListener listener : copy) {
            listener.onProductResult(event, product);
        }
    }
}
