/*
 * Halves the height difference between the icon_creation_mode_drawing and icon_close bitmaps,
 * truncating toward zero; heights 100 and 41 give 29.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$105 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$105(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (0.5f * ((float) (this.host.getBitmapSize(R.drawable.icon_creation_mode_drawing).y - this.host.getBitmapSize(R.drawable.icon_close).y)));
    }
}
