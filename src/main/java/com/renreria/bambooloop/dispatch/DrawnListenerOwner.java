/*
 * Contract for objects that take the listener told about drawing.
 */
package com.renreria.bambooloop.dispatch;

public interface DrawnListenerOwner {

    void setOnDrawnListener(DrawnListener listener);
}
