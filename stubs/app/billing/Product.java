/* Stand-in for the billing library's product: no store is reached, so no price is known and nothing is owned. */
package app.billing;

/**
 * A product sold in the app (a subscription or a one-time lifetime purchase) and what the store
 * says about it: its price and whether the user owns it.
 */
public class Product {
    public static final int TYPE_SUBSCRIPTION = 1;
    public static final int TYPE_LIFETIME = 2;

    private final String productId;
    private final int type;
    private final String basePlanId;
    private final String offerId;
    private boolean purchased;
    private String price = "";
    private long priceMicros;
    private String currencyCode;

    private Product(String productId, int type, String basePlanId, String offerId) {
        this.productId = productId;
        this.type = type;
        this.basePlanId = basePlanId;
        this.offerId = offerId;
    }

    public static Product subscription(String productId, String basePlanId, String offerId) {
        return new Product(productId, TYPE_SUBSCRIPTION, basePlanId, offerId);
    }

    public static Product lifetime(String productId) {
        return new Product(productId, TYPE_LIFETIME, null, null);
    }

    /** A copy carrying the given ownership. */
    Product withPurchased(boolean purchased) {
        Product copy = new Product(productId, type, basePlanId, offerId);
        copy.purchased = purchased;
        copy.price = price;
        copy.priceMicros = priceMicros;
        copy.currencyCode = currencyCode;
        return copy;
    }

    public String getProductId() {
        return productId;
    }

    public int getType() {
        return type;
    }

    public boolean isSubscription() {
        return type == TYPE_SUBSCRIPTION;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public String getOfferId() {
        return offerId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /** Formatted price; empty while the store has not answered (always, here). */
    public String getPrice() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    /** ISO currency code; null while the store has not answered. */
    public String getCurrencyCode() {
        return currencyCode;
    }
}
