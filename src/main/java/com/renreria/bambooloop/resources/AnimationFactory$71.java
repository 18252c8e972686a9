/*
 * Multiplies conv_stack_half_visible_items by the piece height fraction and the cb card height,
 * truncating once at the end; 3 × 0.025 × 800 gives 60.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$71 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$71(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) ((((float) this.host.context.getResources().getInteger(R.integer.conv_stack_half_visible_items)) * this.host.readFraction(R.fraction.conv_stack_item_piece_height_percent_card_height)) * ((float) this.host.getDimen(R.id.dimen_cb_card_height)));
    }
}
