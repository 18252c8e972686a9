/*
 * Subtracts the back button padding from the sign-up header top margin. The padding is read with
 * getDimensionPixelSize, so the value is already an integer; 100 − 12 gives 88.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$114 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$114(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int dimensionPixelSize = this.host.context.getResources().getDimensionPixelSize(R.dimen.sign_up_header_back_button_padding);
        return this.host.getDimen(R.id.dimen_sign_up_header_margin_top) - dimensionPixelSize;
    }
}
