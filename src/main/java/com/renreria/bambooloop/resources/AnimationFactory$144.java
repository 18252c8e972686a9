/*
 * Scales the cb card height by the cb_feedbackIcon_top_percent_card_height fraction and truncates;
 * 800 × 0.05 gives 40.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$144 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$144(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (this.host.readFraction(R.fraction.cb_feedbackIcon_top_percent_card_height) * ((float) this.host.getDimen(R.id.dimen_cb_card_height)));
    }
}
