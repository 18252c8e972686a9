/*
 * Reports the y component of host.getBitmapSize for img_feedback_notification, with no further
 * arithmetic.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$145 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$145(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getBitmapSize(R.drawable.img_feedback_notification).y;
    }
}
