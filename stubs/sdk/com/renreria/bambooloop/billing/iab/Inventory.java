// Stand-in for Inventory of Google Play in-app billing (Play billing sample library, not served by
// any registry here): the listed products and the ones the user owns, as a query found them.
package com.renreria.bambooloop.billing.iab;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Inventory {
    private final Map<String, ProductDetails> details = new HashMap<String, ProductDetails>();
    private final Set<String> purchased = new HashSet<String>();

    Inventory() {
    }

    public ProductDetails getProductDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchased.contains(sku);
    }

    void addProductDetails(String sku, ProductDetails productDetails) {
        details.put(sku, productDetails);
    }

    void addPurchase(String sku) {
        purchased.add(sku);
    }
}
