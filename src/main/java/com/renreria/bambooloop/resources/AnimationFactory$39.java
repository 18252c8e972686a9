package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$39 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$39(AnimationFactory host) {
        this.host = host;
    }

    /**
     * Free width is screen width minus five buttons and two edge margins. For example, 1080 -
     * 5*150 - 2*40 = 250, and half of that is 125.
     */
    @Override
    public final int area() {
        // Padding only when a button is narrower than half of the free toolbar width.
        return this.host.getDimen(R.id.dimen_cm_tools_menu_btn_width) < ((this.host.screenWidth - (this.host.getDimen(R.id.dimen_cm_tools_menu_btn_width) * 5)) - (this.host.getDimen(R.id.dimen_bottom_toolbar_hMargin) << 1)) / 2 ? (int) (this.host.readFraction(R.fraction.toolbar_button_horizontal_padding) * ((float) this.host.screenWidth)) : 0;
    }
}
