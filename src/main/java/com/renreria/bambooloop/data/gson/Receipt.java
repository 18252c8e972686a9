/*
 * Packs a store purchase into a receipt made of a store name, a product, a purchase time and an
 * opaque data string. From a PurchaseData it Base64-encodes the signature and wraps it with the
 * purchase JSON and token in a ReceiptData. It then serializes that with Gson and Base64-encodes
 * the resulting JSON.
 */
package com.renreria.bambooloop.data.gson;

import android.util.Base64;

import com.google.gson.Gson;
import com.renreria.bambooloop.billing.PurchaseData;

import java.io.UnsupportedEncodingException;

public class Receipt {

    private String store;
    private String product;
    private String data;
    private long timeCreated;

    public Receipt(PurchaseData purchase) {
        store = "Google";
        timeCreated = purchase.getPurchaseTime();
        product = purchase.getProduct();
        final String signature = stringToBase64(purchase.getSignature());

        ReceiptData receiptData = new ReceiptData(signature, purchase.getPurchaseJson(), purchase.getPurchaseToken());

        final Gson gson = new Gson();
        final String jsonReceiptData = gson.toJson(receiptData);

        data = stringToBase64(jsonReceiptData);
    }

    /**
     * Takes data as given, already encoded.
     */
    public Receipt(String store, String product, String data, long timeCreated) {
        this.store = store;
        this.product = product;
        this.data = data;
        this.timeCreated = timeCreated;
    }

    private String stringToBase64(String code) {
        byte[] encodedBytes = null;
        try {
            encodedBytes = code.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Encodes the UTF-8 bytes with flags 0, which is Base64.DEFAULT and so inserts line breaks
        // into long output.
        return Base64.encodeToString(encodedBytes, 0);
    }
}
