/*
 * Scales the cb new message preloader size by the newMessageButton size fraction and truncates;
 * 100 × 0.6 gives 60.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$60 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$60(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (this.host.readFraction(R.fraction.conv_browser_newMessageButton_size_percent_preloader_size) * ((float) this.host.getDimen(R.id.dimen_cb_newMessagePreloader_size)));
    }
}
