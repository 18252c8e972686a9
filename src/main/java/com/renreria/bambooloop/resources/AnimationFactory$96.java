/*
 * Scales the cm image width by the cropped height-to-width ratio and rounds. Both integers are
 * cast to float before dividing, so 3/4 stays 0.75; 0.75 × 720 gives 540.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$96 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$96(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return Math.round((((float) this.host.context.getResources().getInteger(R.integer.cropped_image_height)) / ((float) this.host.context.getResources().getInteger(R.integer.cropped_image_width))) * ((float) this.host.getDimen(R.id.dimen_cm_image_width)));
    }
}
