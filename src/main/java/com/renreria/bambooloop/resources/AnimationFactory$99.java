/*
 * Measures the screen height below the cm card: screenHeight minus its global top and its height;
 * 1920 − 200 − 1000 gives 720.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$99 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$99(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.screenHeight - this.host.getDimen(R.id.dimen_cm_cardGlobalTop)) - this.host.getDimen(R.id.dimen_cm_card_height);
    }
}
