/*
 * Scales screenHeight by the conv_browser_top_card_percent_sh fraction and truncates toward zero;
 * 1920 × 0.45 gives 864.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$79 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$79(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.conv_browser_top_card_percent_sh));
    }
}
