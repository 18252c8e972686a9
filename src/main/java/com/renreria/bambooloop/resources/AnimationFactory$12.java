/*
 * Takes the header top margin, less the back button padding and twice
 * default_wrap_content_padding, and halves it in float before truncating.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$12 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$12(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // With margin 100, padding 12 and wrap padding 8: (100 − 12 − 16) / 2 = 36.
        return (int) (((((float) this.host.getDimen(R.id.dimen_sign_up_header_margin_top)) - ((float) this.host.context.getResources().getDimensionPixelSize(R.dimen.sign_up_header_back_button_padding))) - (((float) this.host.context.getResources().getDimensionPixelSize(R.dimen.default_wrap_content_padding)) * 2.0f)) / 2.0f);
    }
}
