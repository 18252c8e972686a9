/*
 * Subtracts half the btn_delete_card bitmap height, truncated first, from the cb card global top;
 * top 300 and height 61 give 270.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$11 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$11(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_cb_cardGlobalTop) - ((int) (this.host.getBitmapSize(R.drawable.btn_delete_card).y * 0.5f));
    }
}
