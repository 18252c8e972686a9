/*
 * Subtracts the sign-up container bottom margin and the header approximate height from
 * screenHeight; 1920 − 100 − 300 gives 1520.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$3 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$3(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.screenHeight - this.host.getDimen(R.id.dimen_sign_up_container_bottom_margin)) - this.host.getDimen(R.id.dimen_sign_up_header_approximate_height);
    }
}
