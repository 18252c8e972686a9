/*
 * Adds the conv item header height and two stack pieces heights to the cb card height; 800 + 40 +
 * 2 × 20 gives 880.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$72 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$72(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int i = this.host.getDimen(R.id.dimen_cb_convItem_headerHeight) + (this.host.getDimen(R.id.dimen_cb_stackPieces_height) * 2);
        return this.host.getDimen(R.id.dimen_cb_card_height) + i;
    }
}
