/*
 * Finds the top edge of a card centred on the point at the card 2 final y fraction of
 * screenHeight.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$123 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$123(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // On tablets the dimen_entry_anim_card_height value is used, otherwise img_entry_view_02's
        // intrinsic height. Halving is integer division; 0.5 × 1920 = 960 and height 401 give 760.
        return (int) (this.host.readFraction(R.dimen.sign_up_entry_card_2_final_y_fraction) * ((float) this.host.screenHeight)) - ((this.host.context.getResources().getBoolean(R.bool.isTablet) ? this.host.getDimen(R.id.dimen_entry_anim_card_height) : this.host.context.getResources().getDrawable(R.drawable.img_entry_view_02).getIntrinsicHeight()) / 2);
    }
}
