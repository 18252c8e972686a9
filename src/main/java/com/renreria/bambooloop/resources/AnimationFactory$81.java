/*
 * Halves the cb list bottom margin minus the footer height, truncating toward zero; this is the
 * gap above a footer centred in that margin.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$81 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$81(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) (this.host.getDimen(R.id.dimen_cb_list_marginBottom) - this.host.getDimen(R.id.dimen_cb_footer_height))) * 0.5f);
    }
}
