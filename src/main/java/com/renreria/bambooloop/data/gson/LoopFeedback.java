/*
 * A message that points back at another message through messageReference.
 */
package com.renreria.bambooloop.data.gson;

public class LoopFeedback extends LoopMessage {
    public String messageReference;

    public LoopFeedback() {
    }
}
