package com.renreria.bambooloop.signup.forms;

/**
 * Helper class to handle amount of text visible on the screen.
 */
@Deprecated
public abstract class LimitedTextFragment extends BaseSignUpFragment {

    /**
     * Stays zero until a subclass sets it. PrivacyStatementFragment computes it in decorateView.
     */
    private int visibleCharCount;

    /**
     * Gets the visible character count.
     *
     * @return the visibleCharCount
     */
    public final int getVisibleCharCount() {
        return this.visibleCharCount;
    }

    /**
     * Sets the visible character count.
     *
     * @param count the charCount to set
     */
    public final void setVisibleCharCount(int count) {
        this.visibleCharCount = count;
    }
}
