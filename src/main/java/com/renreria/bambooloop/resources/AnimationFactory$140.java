/*
 * Negates the cb feedback icon right outset, so an outset of 15 yields −15.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$140 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$140(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return -this.host.getDimen(R.id.dimen_cb_feedbackIcon_right_outset);
    }
}
