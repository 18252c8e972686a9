/*
 * Scales screenWidth by the cm_tools_menu_horizontal_edge_percent_sw fraction and truncates toward
 * zero; 1080 × 0.05 gives 54.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$100 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$100(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.cm_tools_menu_horizontal_edge_percent_sw));
    }
}
