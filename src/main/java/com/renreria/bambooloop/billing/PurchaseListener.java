/*
 * Callback that PurchaseManager invokes after a successful inventory query.
 */
package com.renreria.bambooloop.billing;

public interface PurchaseListener {
    void onPurchaseUpdate();
}
