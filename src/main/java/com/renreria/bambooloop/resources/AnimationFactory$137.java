/*
 * Scales the cm card width, not screenWidth, by the cm_undo_view_width_percentSW fraction and
 * truncates; 800 × 0.5 gives 400.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$137 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$137(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (this.host.readFraction(R.fraction.cm_undo_view_width_percentSW) * ((float) this.host.getDimen(R.id.dimen_cm_card_width)));
    }
}
