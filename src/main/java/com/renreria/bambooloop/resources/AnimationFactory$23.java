/*
 * Scales screenHeight by the fraction readFraction yields for more_view_cards_margin_top and
 * truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$23 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$23(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.dimen.more_view_cards_margin_top));
    }
}
