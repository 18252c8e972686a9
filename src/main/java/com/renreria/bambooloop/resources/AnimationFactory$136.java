/*
 * Scales screenWidth by the bottom_toolbar_hMargin_percentSW fraction and truncates toward zero;
 * 1080 × 0.04 gives 43.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$136 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$136(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.bottom_toolbar_hMargin_percentSW));
    }
}
