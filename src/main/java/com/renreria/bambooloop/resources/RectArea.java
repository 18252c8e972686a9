/*
 * Stores a width and a height and reports their product truncated toward zero, e.g. 2.5 by 3 gives
 * 7.
 */
package com.renreria.bambooloop.resources;

class RectArea implements Measurable {

    private float width;
    private float height;

    public RectArea(final float width, final float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final int area() {
        return (int) (this.width * this.height);
    }
}
