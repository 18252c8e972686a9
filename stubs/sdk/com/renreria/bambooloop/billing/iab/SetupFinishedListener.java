// Stand-in for IabHelper.OnIabSetupFinishedListener of Google Play in-app billing (Play billing
// sample library, not served by any registry here), under the name the app gives it.
package com.renreria.bambooloop.billing.iab;

import com.renreria.bambooloop.billing.PurchaseResult;

public interface SetupFinishedListener {
    void onSetupFinished(PurchaseResult result);
}
