/*
 * Scales screenHeight by the bottom card fraction and truncates, then subtracts the cb card height
 * and the host.getScaledCardDimen result for conv_browser_bottom_card_rotation.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$46 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$46(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (((int) (((float) this.host.screenHeight) * this.host.readFraction(R.fraction.conv_browser_bottom_card_percent_sh))) - this.host.getDimen(R.id.dimen_cb_card_height)) - this.host.getScaledCardDimen(R.fraction.conv_browser_bottom_card_rotation);
    }
}
