/*
 * Finds the top edge of a card centred on the point at the card 1 final y fraction of
 * screenHeight.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$118 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$118(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // When isTablet is true the height comes from dimen_entry_anim_card_height, otherwise from
        // img_entry_view_01's intrinsic height. Halving is integer division; 768 and 401 give 568.
        return (int) (this.host.readFraction(R.dimen.sign_up_entry_card_1_final_y_fraction) * ((float) this.host.screenHeight)) - ((this.host.context.getResources().getBoolean(R.bool.isTablet) ? this.host.getDimen(R.id.dimen_entry_anim_card_height) : this.host.context.getResources().getDrawable(R.drawable.img_entry_view_01).getIntrinsicHeight()) / 2);
    }
}
