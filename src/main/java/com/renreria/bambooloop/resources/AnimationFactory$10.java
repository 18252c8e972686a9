/*
 * Computes a horizontal position from the host's screen width, the cb card width and the
 * btn_delete_card bitmap width.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$10 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$10(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // This is the midpoint of screenWidth and card width, less half the bitmap width; 1080 and
        // 800 give 940, and a 60 px bitmap gives 910.
        return (int) (((this.host.screenWidth + this.host.getDimen(R.id.dimen_cb_card_width)) * 0.5f) - (this.host.getBitmapSize(R.drawable.btn_delete_card).x * 0.5f));
    }
}
