/*
 * Scales screenWidth by the fraction readFraction yields for more_view_text_view_width and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$25 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$25(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.dimen.more_view_text_view_width));
    }
}
