/*
 * Sums half the cb card height and half the homeScreen vertical gap in float, truncating once; 801
 * and 41 give 421.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$74 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$74(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) ((0.5f * ((float) this.host.getDimen(R.id.dimen_cb_card_height))) + (0.5f * ((float) this.host.getDimen(R.id.dimen_cb_homeScreen_verticalGap))));
    }
}
