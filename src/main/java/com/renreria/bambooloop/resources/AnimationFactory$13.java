/*
 * Negates the cb list bottom margin, so a margin of 120 yields −120.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$13 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$13(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return -this.host.getDimen(R.id.dimen_cb_list_marginBottom);
    }
}
