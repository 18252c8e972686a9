/*
 * Splits the gap between the cm card global bottom and the tools menu button height by a padding
 * ratio.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$103 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$103(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        float readFraction = this.host.readFraction(R.fraction.cm_tools_menu_bottom_to_top_padding_ratio);
        // For ratio r the result is the share r/(1+r) of that gap; r = 0.5 and a 300 px gap give
        // 300 / 3 = 100.
        return (int) ((readFraction / (1.0f + readFraction)) * ((float) (this.host.getDimen(R.id.dimen_cm_cardGlobalBottom) - this.host.getDimen(R.id.dimen_cm_tools_menu_btn_height))));
    }
}
