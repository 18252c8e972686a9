// Stand-in for the purchase type of Google Play in-app billing (Purchase of the Play billing sample
// library, not served by any registry here), under the name the app gives it: one bought product
// with its developer payload, token, purchase JSON and signature. getProduct is the app's name for
// the product id, like getSku.
package com.renreria.bambooloop.billing;

public class PurchaseData {
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    private final String purchaseToken;
    private final String purchaseJson;
    private final String signature;

    public PurchaseData(String sku, long purchaseTime, String developerPayload, String purchaseToken,
            String purchaseJson, String signature) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.purchaseJson = purchaseJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getProduct() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseJson() {
        return purchaseJson;
    }

    public String getSignature() {
        return signature;
    }
}
