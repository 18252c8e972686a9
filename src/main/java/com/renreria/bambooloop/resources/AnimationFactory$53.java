/*
 * Scales screenHeight by the entry_card_height_fraction fraction and truncates toward zero; 1920 ×
 * 0.3 gives 576.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$53 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$53(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.entry_card_height_fraction));
    }
}
