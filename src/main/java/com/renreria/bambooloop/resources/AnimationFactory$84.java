/*
 * Adds two footer gaps, the icon_add width and half the loop icon width, then subtracts half
 * popup_menu_min_width and popup_menu_h_offset. Each float term is truncated on its own, so
 * rounding happens per term.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$84 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$84(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return ((this.host.getDimen(R.id.dimen_cb_footer_btns_gap) * 2) + ((this.host.getBitmapSize(R.drawable.icon_add).x + (int) (0.5f * ((float) this.host.getBitmapSize(R.drawable.icon_loop_selected).x))) + (int) (-0.5f * this.host.context.getResources().getDimension(R.dimen.popup_menu_min_width)))) - ((int) this.host.context.getResources().getDimension(R.dimen.popup_menu_h_offset));
    }
}
