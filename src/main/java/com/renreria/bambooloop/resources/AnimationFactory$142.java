/*
 * Subtracts the cb feedback icon right outset from the img_feedback_notification bitmap width; 60
 * − 15 gives 45.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$142 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$142(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getBitmapSize(R.drawable.img_feedback_notification).x - this.host.getDimen(R.id.dimen_cb_feedbackIcon_right_outset);
    }
}
