// Stand-in for the result type of Google Play in-app billing (IabResult of the Play billing sample
// library, not served by any registry here), under the name the app gives it: a billing response
// code (0 = OK, 1 = user canceled, 7 = item already owned, ...) with a message.
package com.renreria.bambooloop.billing;

public class PurchaseResult {
    private final int response;
    private final String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "PurchaseResult: " + message;
    }
}
