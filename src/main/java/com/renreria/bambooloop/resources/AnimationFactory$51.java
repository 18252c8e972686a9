/*
 * Adds the conv item label font size to twice the contact title vertical padding. Both are read as
 * float dimensions and truncated once; 14 + 2 × 8 gives 30.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$51 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$51(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.context.getResources().getDimension(R.dimen.conv_item_label_fontSize)) + (2.0f * ((float) this.host.context.getResources().getDimension(R.dimen.sending_mode_contact_title_vertical_padding))));
    }
}
