/*
 * Sums the widths of the icon_add, icon_loop_selected and icon_common_options bitmaps plus four
 * footer button gaps; 3 × 48 + 4 × 20 gives 224.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$83 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$83(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.getDimen(R.id.dimen_cb_footer_btns_gap) * 4) + ((this.host.getBitmapSize(R.drawable.icon_add).x + this.host.getBitmapSize(R.drawable.icon_loop_selected).x) + this.host.getBitmapSize(R.drawable.icon_common_options).x);
    }
}
