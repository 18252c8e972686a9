/*
 * Halves the width left beside a cb card widened by 2r of its width, subtracts twice the feedback
 * outset, and clamps at zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$24 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$24(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // With 1080, 800, r 0.05 and outset 10: (1080 − 880) / 2 − 20 gives 80.
        return Math.max(0, ((int) ((((float) this.host.screenWidth) - (((float) this.host.getDimen(R.id.dimen_cb_card_width)) * (1.0f + (this.host.readFraction(R.fraction.conv_browser_item_remainder) * 2.0f)))) * 0.5f)) - (this.host.getDimen(R.id.dimen_cb_feedbackIcon_right_outset) * 2));
    }
}
