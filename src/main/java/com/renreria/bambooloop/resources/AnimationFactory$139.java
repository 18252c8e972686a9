/*
 * Multiplies the img_feedback_notification bitmap width by the
 * cb_feedbackIcon_right_outset_percent_icon_width fraction and truncates; width 60 × 0.25 gives
 * 15.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$139 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$139(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (this.host.readFraction(R.fraction.cb_feedbackIcon_right_outset_percent_icon_width) * ((float) this.host.getBitmapSize(R.drawable.img_feedback_notification).x));
    }
}
