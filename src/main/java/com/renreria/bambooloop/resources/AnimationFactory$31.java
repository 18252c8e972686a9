/*
 * Gives the vertical offset between two centres. One is the back icon's centre: margin top plus
 * padding plus half its height; the other is half the th_store height plus store_btn_padding.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$31 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$31(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        float f = (float) this.host.getBitmapSize(R.drawable.icon_back_new).y;
        float f2 = (float) this.host.getBitmapSize(R.drawable.th_store).y;
        // With margin 20, padding 12, icon 40, store 60, store padding 8: 52 − 38 gives 14.
        return (int) (((f / 2.0f) + (((float) this.host.getDimen(R.id.dimen_sign_up_header_back_button_margin_top)) + this.host.context.getResources().getDimension(R.dimen.sign_up_header_back_button_padding))) - ((f2 / 2.0f) + this.host.context.getResources().getDimension(R.dimen.store_btn_padding)));
    }
}
