/*
 * Shifts the new message button top margin up by half the amount the preloader exceeds the button.
 * This centres the preloader on the button: 50 − (100 − 60) / 2 gives 30.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$63 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$63(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cb_newMessageButton_marginTop)) - (0.5f * ((float) (this.host.getDimen(R.id.dimen_cb_newMessagePreloader_size) - this.host.getDimen(R.id.dimen_cb_newMessageButton_size)))));
    }
}
