/*
 * Reports the y component of host.getDrawableSize for img_send_adress_book_selected, with no
 * further arithmetic.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$111 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$111(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDrawableSize(R.drawable.img_send_adress_book_selected).y;
    }
}
