/* Stand-in for the billing library's change event. */
package billing;

/**
 * Posted when the user's purchases change, so screens can show or hide the purchase entries.
 */
public class BillingChangeEvent {
    private final boolean purchased;

    public BillingChangeEvent() {
        this(false);
    }

    public BillingChangeEvent(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
