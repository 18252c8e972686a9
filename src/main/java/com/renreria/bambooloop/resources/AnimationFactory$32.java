/*
 * Subtracts the back button padding from the horizontal padding in float, clamps at zero, then
 * truncates; 24 − 12 gives 12.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$32 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$32(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) Math.max(0.0f, ((float) this.host.getDimen(R.id.dimen_global_content_horizontal_padding)) - this.host.context.getResources().getDimension(R.dimen.sign_up_header_back_button_padding));
    }
}
