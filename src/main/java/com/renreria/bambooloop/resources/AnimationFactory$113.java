/*
 * Subtracts the back button padding from the sign-up container left margin. The padding is read
 * with getDimensionPixelSize, so the value is already an integer; 48 − 12 gives 36.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$113 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$113(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int dimensionPixelSize = this.host.context.getResources().getDimensionPixelSize(R.dimen.sign_up_header_back_button_padding);
        return this.host.getDimen(R.id.dimen_sign_up_container_left_margin) - dimensionPixelSize;
    }
}
