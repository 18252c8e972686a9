/*
 * Adds the global content horizontal margin to screenWidth in float and truncates; 1080 + 40 gives
 * 1120.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$33 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$33(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_global_content_horizontal_margin)) + ((float) this.host.screenWidth));
    }
}
