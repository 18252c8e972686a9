/*
 * Subtracts the container bottom margin and three and a half sign-up small spaces from
 * screenHeight, truncates, then subtracts the header approximate height.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$151 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$151(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int dimen = this.host.getDimen(R.id.dimen_sign_up_container_bottom_margin);
        int dimen2 = this.host.getDimen(R.id.dimen_sign_up_small_space);
        int dimen3 = this.host.getDimen(R.id.dimen_sign_up_small_space);
        // With 1920, 100, small space 20 and header 300: 1920 − 100 − 70 = 1750, then 1450.
        return ((int) ((((float) ((this.host.screenHeight - dimen) - dimen2)) - (((float) dimen3) * 0.5f)) - ((float) (dimen3 * 2)))) - this.host.getDimen(R.id.dimen_sign_up_header_approximate_height);
    }
}
