// Stand-in for IabHelper of Google Play in-app billing (the Play billing sample library, not served
// by any registry here), under the name and signatures the app gives it. It answers unpaid: setup
// succeeds, an inventory query lists each asked product with a price and no purchase, a purchase
// flow ends at once in a failure result (response 1, the user did not pay; not 7, already owned),
// and handleActivityResult declines, since the stand-in starts no purchase screen. Listeners of
// setup and queries are called later on the main thread, as the library does, and not after
// dispose().
// App code has no way to make it paid. Only tests may: code among the tests in this package (or by
// reflection) sets the package-private field `paid`, after which queries report every asked
// product as purchased and a purchase flow succeeds with its PurchaseData.
package com.renreria.bambooloop.billing.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.billing.PurchaseData;
import com.renreria.bambooloop.billing.PurchaseResult;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    /** Test-only switch (see the top of the file); false, unpaid, unless a test sets it. */
    static boolean paid;

    private static final String PRICE = "$0.99";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(() -> {
            if (!disposed) {
                setupDone = true;
                listener.onSetupFinished(new PurchaseResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final InventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (querySkuDetails) {
                inventory.addProductDetails(sku, new ProductDetails(sku, PRICE));
            }
            if (paid) {
                inventory.addPurchase(sku);
            }
        }
        handler.post(() -> {
            if (!disposed) {
                listener.onQueryInventoryFinished(new PurchaseResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(LoopHost host, String sku, String itemType, int requestCode,
            PurchaseFinishedListener listener, String extraData) {
        if (!paid) {
            listener.onPurchaseFinished(new PurchaseResult(1, "Unable to buy item: no payment is made on this device"), null);
            return;
        }
        long purchaseTime = System.currentTimeMillis();
        String purchaseToken = "token." + sku + "." + purchaseTime;
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("productId", sku);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseState", 0);
        json.put("developerPayload", extraData);
        json.put("purchaseToken", purchaseToken);
        listener.onPurchaseFinished(new PurchaseResult(0, "Success"), new PurchaseData(sku, purchaseTime,
                extraData, purchaseToken, new JSONObject(json).toString(), ""));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }
}
