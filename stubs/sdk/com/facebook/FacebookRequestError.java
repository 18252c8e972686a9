// Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 3.x: the error a
// Graph API request ends with.
package com.facebook;

public final class FacebookRequestError {
    /**
     * This stub has one category, unlike the SDK's enum, which also has others such as SERVER and
     * THROTTLING.
     */
    public enum Category {
        AUTHENTICATION_REOPEN_SESSION
    }

    private final int errorCode;
    private final String errorMessage;
    private final Category category;
    private final FacebookException exception;

    FacebookRequestError(int errorCode, String errorMessage, Category category) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.category = category;
        this.exception = new FacebookException(errorMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public FacebookException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: OAuthException, errorMessage: "
                + errorMessage + "}";
    }
}
