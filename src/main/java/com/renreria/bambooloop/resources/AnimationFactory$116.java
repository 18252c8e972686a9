/*
 * Finds the top edge of a box centred on the point at the card 1 initial y fraction of
 * screenHeight.
 */
package com.renreria.bambooloop.resources;

import android.graphics.drawable.Drawable;

import com.renreria.bambooloop.R;

final class AnimationFactory$116 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$116(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int readFraction = (int) (this.host.readFraction(R.dimen.sign_up_entry_card_1_initial_y_fraction) * ((float) this.host.screenHeight));
        Drawable drawable = this.host.context.getResources().getDrawable(R.drawable.measured_resource_1);
        // If getDrawable yields null, the entry anim card height stands in. Halving is integer
        // division; 0.4 × 1920 = 768 and height 401 give 768 − 200 = 568.
        return readFraction - ((drawable == null ? this.host.getDimen(R.id.dimen_entry_anim_card_height) : drawable.getIntrinsicHeight()) / 2);
    }
}
