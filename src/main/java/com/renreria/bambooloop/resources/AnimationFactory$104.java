/*
 * Sums the tools menu bottom margin, the button height and 2% of screenHeight in double, then
 * truncates; 40 + 120 + 38.4 gives 198.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$104 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$104(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((double) (this.host.getDimen(R.id.dimen_cm_tools_menu_marginBottom) + this.host.getDimen(R.id.dimen_cm_tools_menu_btn_height))) + (((double) this.host.screenHeight) * 0.02d));
    }
}
