/*
 * Scales screenWidth by the fraction readFraction yields for
 * account_take_picture_camera_preview_width and truncates toward zero, giving a pixel width.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$26 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$26(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.dimen.account_take_picture_camera_preview_width));
    }
}
