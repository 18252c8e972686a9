/*
 * Shrinks the cm card width by the image border fraction on each side and truncates; 800 × (1 −
 * 0.1) gives 720.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$90 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$90(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cm_card_width)) * (1.0f - (2.0f * this.host.readFraction(R.fraction.card_image_border_percent_width))));
    }
}
