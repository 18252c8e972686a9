/*
 * Adds the homeScreen card top margin to half the cb card height and half the vertical gap,
 * truncating once; 100 + 400 + 20.5 gives 520.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$77 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$77(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) ((((float) this.host.getDimen(R.id.dimen_cb_homeScreen_card_marginTop)) + (0.5f * ((float) this.host.getDimen(R.id.dimen_cb_card_height)))) + (0.5f * ((float) this.host.getDimen(R.id.dimen_cb_homeScreen_verticalGap))));
    }
}
