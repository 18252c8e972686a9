/*
 * Takes the menu button right margin fraction of screenWidth, truncated, less the menu button
 * horizontal inset read as a pixel offset; 1080 × 0.05 = 54, minus 10 gives 44.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$65 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$65(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (-this.host.context.getResources().getDimensionPixelOffset(R.dimen.conv_item_menu_btn_h_inset)) + ((int) (((float) this.host.screenWidth) * this.host.readFraction(R.fraction.conv_browser_convItem_menuButton_marginRight_percent_sw)));
    }
}
