/*
 * Handler base that can register or unregister itself with a LoopDispatcher for one message type;
 * a null dispatcher makes either call do nothing.
 */
package com.renreria.bambooloop.dispatch;

import android.os.Handler;

public abstract class SubscriberHandler extends Handler {
    public SubscriberHandler() {
    }

    public final void subscribe(LoopDispatcher what, int arg) {
        if (what != null) {
            what.addHandler(arg, this);
        }
    }

    public final void unsubscribe(LoopDispatcher what, int arg) {
        if (what != null) {
            what.removeHandler(arg, this);
        }
    }
}
