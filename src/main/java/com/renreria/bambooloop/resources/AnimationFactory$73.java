/*
 * Scales screenHeight by the homeScreen vertical gap fraction and truncates toward zero; 1920 ×
 * 0.02 gives 38.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$73 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$73(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.conv_browser_convItem_homeScreen_verticalGap_percent_sh));
    }
}
