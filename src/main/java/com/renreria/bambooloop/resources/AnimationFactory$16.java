/*
 * Scales screenHeight by the fraction readFraction yields for entry_space_between_buttons_y and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$16 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$16(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.dimen.entry_space_between_buttons_y));
    }
}
