/*
 * Places the cb new message button vertically relative to the rotated top card.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$61 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$61(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int dimen = this.host.getDimen(R.id.dimen_cb_card_height);
        // i is the top card's fraction of screenHeight, less half the card height, truncated, less
        // the scaled card dimen for that rotation.
        int i = ((int) ((((float) this.host.screenHeight) * this.host.readFraction(R.fraction.conv_browser_top_card_percent_sh)) - (((float) dimen) * 0.5f))) - this.host.getScaledCardDimen(R.fraction.conv_browser_top_card_rotation);
        // Half of the rotated card's vertical extent, converting the rotation from degrees to radians.
        return (((int) ((((float) dimen) / ((float) Math.cos((double) ((this.host.readFraction(R.fraction.conv_browser_top_card_rotation) * 3.1415927f) / 180.0f)))) * 0.5f)) + i) - ((int) (((float) this.host.getDimen(R.id.dimen_cb_newMessageButton_size)) * 0.5f));
    }
}
