/*
 * Subtracts the cb list bottom margin and the conv item height from screenHeight; 1920 − 120 − 300
 * gives 1500.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$49 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$49(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (this.host.screenHeight - this.host.getDimen(R.id.dimen_cb_list_marginBottom)) - this.host.getDimen(R.id.dimen_cb_convItem_height);
    }
}
