/*
 * Widens the cb card width by the feedback icon right outset on each side; 800 + 2 × 15 gives 830.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$143 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$143(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_card_width) + (this.host.getDimen(R.id.dimen_cb_feedbackIcon_right_outset) * 2);
    }
}
