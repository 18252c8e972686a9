/*
 * Gives four back button top margins plus two and a half back button paddings, truncated.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$4 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$4(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        float f = (float) this.host.getDimen(R.id.dimen_sign_up_header_back_button_margin_top);
        // f + 3f is 4f. With margin 20 and padding 12: 80 + 30 gives 110.
        return (int) ((f + (3.0f * f)) + (((float) this.host.context.getResources().getDimensionPixelSize(R.dimen.sign_up_header_back_button_padding)) * 2.5f));
    }
}
