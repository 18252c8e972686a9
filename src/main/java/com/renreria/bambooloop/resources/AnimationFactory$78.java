/*
 * Adds one stack pieces height to the conv item header height; 40 + 20 gives 60.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$78 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$78(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_convItem_headerHeight) + this.host.getDimen(R.id.dimen_cb_stackPieces_height);
    }
}
