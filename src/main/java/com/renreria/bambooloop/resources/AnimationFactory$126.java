/*
 * Finds the left edge of a card centred on the point at the card 2 initial x fraction of
 * screenWidth.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$126 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$126(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // On tablets the dimen_entry_anim_card_width value is used, otherwise img_entry_view_02's
        // intrinsic width. Halving is integer division; 0.2 × 1080 = 216 and width 301 give 66.
        return ((int) (this.host.readFraction(R.dimen.sign_up_entry_card_2_initial_x_fraction) * ((float) this.host.screenWidth))) - ((this.host.context.getResources().getBoolean(R.bool.isTablet) ? this.host.getDimen(R.id.dimen_entry_anim_card_width) : this.host.context.getResources().getDrawable(R.drawable.img_entry_view_02).getIntrinsicWidth()) / 2);
    }
}
