package com.renreria.bambooloop.data.gson;

/**
 * The payload of a Receipt: written by a plain Gson, so these field names are the JSON names.
 */
public class ReceiptData {

    private String signature;
    private String purchaseJson;
    private String purchaseToken;

    /**
     * The signature comes already Base64-encoded.
     */
    public ReceiptData(String signature, String purchaseJson, String purchaseToken) {
        this.signature = signature;
        this.purchaseJson = purchaseJson;
        this.purchaseToken = purchaseToken;
    }
}
