/*
 * Adds the menu button vertical inset above and below the icon_menu bitmap height; 48 + 2 × 6
 * gives 60.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$67 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$67(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.context.getResources().getDimensionPixelOffset(R.dimen.conv_item_menu_btn_v_inset) * 2) + this.host.getBitmapSize(R.drawable.icon_menu).y;
    }
}
