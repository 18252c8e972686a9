/*
 * Measures the screen height below the cb card and its visible stack pieces.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$2 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$2(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int i = this.host.screenHeight;
        // The stack term is conv_stack_half_visible_items times the piece height. With card 800,
        // top 300 and 3 × 20, 1920 − 1160 gives 760.
        int dimen = ((this.host.getDimen(R.id.dimen_cb_card_height) + this.host.getDimen(R.id.dimen_cb_cardGlobalTop)) + (this.host.context.getResources().getInteger(R.integer.conv_stack_half_visible_items) * this.host.getDimen(R.id.dimen_cb_stack_item_piece_height)));
        return i - dimen;
    }
}
