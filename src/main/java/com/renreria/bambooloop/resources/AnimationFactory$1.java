/*
 * Returns the host's screenHeight field unchanged, with no scaling, offset or resource lookup.
 */
package com.renreria.bambooloop.resources;

final class AnimationFactory$1 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$1(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.screenHeight;
    }
}
