/*
 * Scales screenWidth by the conv_browser_footer_horizintal_gap_percent_sw fraction and truncates
 * toward zero; 1080 × 0.05 gives 54.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$82 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$82(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.conv_browser_footer_horizintal_gap_percent_sw));
    }
}
