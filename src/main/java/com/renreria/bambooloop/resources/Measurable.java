/*
 * Contract for objects that report an integer area, as RectArea does.
 */
package com.renreria.bambooloop.resources;

public interface Measurable {

    int area();

}
