/*
 * Delivers the stroke timeout: on message 1 it dispatches a continuous consumed gesture carrying
 * the owner's down time. The owner is held weakly, so nothing happens once it has been collected.
 */
package com.renreria.bambooloop.writing.stroke;

import android.os.Handler;
import android.os.Message;

import com.renreria.bambooloop.gesture.GestureHandler;

import java.lang.ref.WeakReference;

final class StrokeTimeoutHandler extends Handler {
    private WeakReference<StrokeHandler> ownerRef;

    StrokeTimeoutHandler(StrokeHandler owner) {
        this.ownerRef = new WeakReference<StrokeHandler>(owner);
    }

    @Override
    public final void handleMessage(Message message) {
        StrokeHandler owner = this.ownerRef.get();
        if(owner != null && message.what == 1) {
            owner.dispatchGestureEvent(GestureHandler.GestureType.CONTINUOUS, GestureHandler.GESTURE_CONSUMED, owner.downTime);
        }

    }
}
