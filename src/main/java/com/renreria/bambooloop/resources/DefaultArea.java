/*
 * Measures a rectangle of the given width by the factory's screenHeight.
 */
package com.renreria.bambooloop.resources;

final class DefaultArea extends RectArea {

    public DefaultArea(final AnimationFactory factory, final float width) {
        super(width, factory.screenHeight);
    }

}
