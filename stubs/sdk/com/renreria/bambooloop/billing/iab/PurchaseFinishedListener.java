// Stand-in for IabHelper.OnIabPurchaseFinishedListener of Google Play in-app billing (Play billing
// sample library, not served by any registry here), under the name the app gives it.
package com.renreria.bambooloop.billing.iab;

import com.renreria.bambooloop.billing.PurchaseData;
import com.renreria.bambooloop.billing.PurchaseResult;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(PurchaseResult result, PurchaseData data);
}
