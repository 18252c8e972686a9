// Stand-in for SkuDetails of Google Play in-app billing (Play billing sample library, not served by
// any registry here), under the name the app gives it: a product's store listing.
package com.renreria.bambooloop.billing.iab;

public class ProductDetails {
    private final String sku;
    private final String price;

    ProductDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "ProductDetails: " + sku + " " + price;
    }
}
