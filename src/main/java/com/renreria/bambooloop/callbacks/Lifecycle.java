/*
 * Declares a pair of show and hide callbacks; implementations decide what each does.
 */
package com.renreria.bambooloop.callbacks;

public interface Lifecycle {
    void onShow();

    void onHide();
}
