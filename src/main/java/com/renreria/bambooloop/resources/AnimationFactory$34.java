/*
 * Sums store_btn_padding, the store button margin top, the th_store bitmap height and the divider
 * height as floats, truncating once; 8 + 20 + 60 + 1.5 gives 89.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$34 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$34(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        float dimension = this.host.context.getResources().getDimension(R.dimen.store_btn_padding);
        float f = (float) this.host.getBitmapSize(R.drawable.th_store).y;
        return (int) (((dimension + ((float) this.host.getDimen(R.id.dimen_store_button_margin_top))) + f) + this.host.context.getResources().getDimension(R.dimen.sign_up_horizontal_divider_height));
    }
}
