/*
 * Returns the host's screenWidth field unchanged.
 */
package com.renreria.bambooloop.resources;

final class AnimationFactory$64 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$64(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return this.host.screenWidth;
    }
}
