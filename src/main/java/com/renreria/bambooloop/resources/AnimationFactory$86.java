/*
 * Divides the cb card width by the card_ratio fraction and truncates; width 600 and ratio 0.75
 * give 800.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$86 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$86(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cb_card_width)) / this.host.readFraction(R.fraction.card_ratio));
    }
}
