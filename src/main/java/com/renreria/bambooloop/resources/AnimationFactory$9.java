/*
 * Adds the sign-up header margin between, the back button padding and
 * default_wrap_content_padding. The two paddings are read with getDimensionPixelSize, so they are
 * integers; 30 + 12 + 8 gives 50.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$9 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$9(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.getDimen(R.id.dimen_sign_up_header_margin_between) + this.host.context.getResources().getDimensionPixelSize(R.dimen.sign_up_header_back_button_padding)) + this.host.context.getResources().getDimensionPixelSize(R.dimen.default_wrap_content_padding);
    }
}
