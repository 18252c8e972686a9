/*
 * Measures a rectangle of the given width by the factory's screenWidth.
 */
package com.renreria.bambooloop.resources;

final class AltArea extends RectArea {

    public AltArea(final AnimationFactory factory, final float width) {
        super(width, factory.screenWidth);
    }

}
