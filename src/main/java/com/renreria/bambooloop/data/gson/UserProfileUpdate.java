/*
 * Carries the changes for a profile update, made of a display name, a photo name and receipts,
 * each null until set.
 */
package com.renreria.bambooloop.data.gson;

public class UserProfileUpdate {
    private String displayName;
    private String photo;
    private Receipt[] receipts;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Stores the given array itself, not a copy, in the receipts field.
     */
    public void setReceipt(Receipt[] receipt) {
        this.receipts = receipt;
    }

    public Receipt[] getReceipt() {
        return receipts;
    }
}
