/*
 * Scales screenHeight by the fraction readFraction yields for R.dimen.sign_up_large_space and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$6 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$6(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.dimen.sign_up_large_space));
    }
}
