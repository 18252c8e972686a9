/*
 * Multiplies dimen_sign_up_header_margin_top_half by the coefficient that readFraction yields for
 * sign_up_first_button_margin_top_coefficient and truncates; 80 × 1.5 gives 120.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$112 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$112(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_sign_up_header_margin_top_half)) * this.host.readFraction(R.dimen.sign_up_first_button_margin_top_coefficient));
    }
}
