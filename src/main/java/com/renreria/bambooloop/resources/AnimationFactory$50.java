/*
 * Adds conv_item_metadata_label_marginTop, truncated from float, to the styles title top margin;
 * 40 and 6.5 give 46.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$50 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$50(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.getDimen(R.id.dimen_styles_title_marginTop) + ((int) this.host.context.getResources().getDimension(R.dimen.conv_item_metadata_label_marginTop));
    }
}
