/*
 * Scales screenHeight by the sending_mode_header_marginTop_percent_sh fraction and truncates
 * toward zero; 1920 × 0.1 gives 192.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$107 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$107(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.sending_mode_header_marginTop_percent_sh));
    }
}
