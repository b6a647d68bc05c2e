/* Stand-in for the billing library's setup. */
package app.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's licence key and the products it sells.
 */
public class BillingConfig {
    private String licenseKey;
    private final List<Product> products = new ArrayList<>();

    private BillingConfig() {
    }

    public static BillingConfig builder() {
        return new BillingConfig();
    }

    public BillingConfig setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
        return this;
    }

    public BillingConfig addProduct(Product product) {
        products.add(product);
        return this;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public List<Product> getProducts() {
        return products;
    }
}
