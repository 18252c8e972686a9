/*
 * Returns a cm card top margin from the creation_mode_card_marginTop_percent_sh fraction of
 * screenHeight, or zero when the space below cannot hold it.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$87 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$87(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int dimen = this.host.getDimen(R.id.dimen_cm_card_height);
        int readFraction = (int) (this.host.readFraction(R.fraction.creation_mode_card_marginTop_percent_sh) * ((float) this.host.screenHeight));
        // No top margin when the card would overlap the bottom toolbar.
        return dimen + readFraction > (this.host.screenHeight - ((this.host.getDimen(R.id.dimen_bottom_toolbar_vMargin) * 2) + this.host.getBitmapSize(R.drawable.icon_creation_mode_drawing_selected).y)) ? 0 : readFraction;
    }
}
