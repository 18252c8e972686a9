/*
 * Scales the cb card height by the conv_stack_item_piece_height_percent_card_height fraction and
 * truncates; 800 × 0.025 gives 20.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$141 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$141(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cb_card_height)) * this.host.readFraction(R.fraction.conv_stack_item_piece_height_percent_card_height));
    }
}
