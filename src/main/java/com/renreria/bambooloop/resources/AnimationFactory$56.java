/*
 * Takes a quarter of img_color_marker_01's intrinsic width with integer division, so 50 yields 12.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$56 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$56(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.context.getResources().getDrawable(R.drawable.img_color_marker_01).getIntrinsicWidth() / 4;
    }
}
