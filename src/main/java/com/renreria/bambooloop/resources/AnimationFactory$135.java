package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$135 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$135(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int dimen = this.host.getDimen(R.id.dimen_cm_card_height);
        // Room below the card. For example, with 300 left and a 100 icon, margins of 120 don't
        // fit, so (300 - 100) / 2 = 100 is used.
        int i = this.host.screenHeight - dimen;
        int readFraction = (int) (this.host.screenHeight * this.host.readFraction(R.fraction.bottom_toolbar_vMargin_percentSH));
        int y = this.host.getBitmapSize(R.drawable.icon_creation_mode_drawing_selected).y;
        // Center the toolbar in the space below the card when the usual margins don't fit.
        return (readFraction * 2) + y >= i ? (int) (((float) (i - y)) * 0.5f) : readFraction;
    }
}
