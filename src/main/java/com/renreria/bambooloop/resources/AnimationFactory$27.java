/*
 * Scales screenWidth by the fraction readFraction yields for account_thumb_picture_width and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$27 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$27(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.dimen.account_thumb_picture_width));
    }
}
