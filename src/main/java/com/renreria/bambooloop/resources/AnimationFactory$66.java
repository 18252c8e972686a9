/*
 * Adds the menu button horizontal inset on each side of the icon_menu bitmap width; 48 + 2 × 10
 * gives 68.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$66 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$66(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.context.getResources().getDimensionPixelOffset(R.dimen.conv_item_menu_btn_h_inset) * 2) + this.host.getBitmapSize(R.drawable.icon_menu).x;
    }
}
