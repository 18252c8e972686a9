/*
 * Scales screenHeight by the fraction readFraction yields for entry_offset_from_heading_to_buttons
 * and truncates toward zero.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$15 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$15(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenHeight) * this.host.readFraction(R.dimen.entry_offset_from_heading_to_buttons));
    }
}
