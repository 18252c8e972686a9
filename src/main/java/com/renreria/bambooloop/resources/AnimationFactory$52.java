/*
 * Scales screenWidth by the entry_card_width_fraction fraction and truncates toward zero; 1080 ×
 * 0.6 gives 648.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$52 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$52(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.entry_card_width_fraction));
    }
}
