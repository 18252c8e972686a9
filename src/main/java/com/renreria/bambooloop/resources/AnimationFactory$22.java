/*
 * Scales screenHeight by the more_view_btn_height_percentSH fraction and truncates toward zero;
 * 1920 × 0.08 gives 153.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$22 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$22(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.more_view_btn_height_percentSH));
    }
}
