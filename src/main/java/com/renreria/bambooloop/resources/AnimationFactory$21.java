/*
 * Scales screenWidth by the fraction readFraction yields for more_view_button_padding and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$21 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$21(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.dimen.more_view_button_padding));
    }
}
