/*
 * Finds the left edge of a box centred on the point at the card 1 final x fraction of screenWidth.
 */
package com.renreria.bambooloop.resources;

import android.graphics.drawable.Drawable;

import com.renreria.bambooloop.R;

final class AnimationFactory$117 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$117(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int readFraction = (int) (this.host.readFraction(R.dimen.sign_up_entry_card_1_final_x_fraction) * ((float) this.host.screenWidth));
        Drawable drawable = this.host.context.getResources().getDrawable(R.drawable.measured_resource_1);
        // If getDrawable yields null, the entry anim card width stands in. Halving is integer
        // division; 0.3 × 1080 = 324 and width 301 give 324 − 150 = 174.
        return readFraction - ((drawable == null ? this.host.getDimen(R.id.dimen_entry_anim_card_width) : drawable.getIntrinsicWidth()) / 2);
    }
}
