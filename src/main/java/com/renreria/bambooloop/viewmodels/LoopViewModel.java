/*
 * Base view model that serves as its own property-change source and posts navigation messages
 * through the host's dispatcher. Property change events can be held back: while firing is
 * disabled, each event is stored under its property name, and enabling firing again delivers the
 * stored events. BitmapNavigationRequest posts a transition once a bitmap arrives.
 */
package com.renreria.bambooloop.viewmodels;

import android.graphics.Bitmap;
import android.os.Message;

import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

public abstract class LoopViewModel
        extends PropertyChangeSupport
        implements Bindable, Disposable {
    
    /**
     * Created on demand and dropped after each flush. It holds one slot per property name, so only
     * the newest event per property is kept; two "title" changes made while firing is disabled
     * deliver only the second.
     */
    private HashMap<String, PropertyChangeEvent> postponedEvents;

    public LoopViewModel(LoopHost appContext) {
        // The host argument is not stored; each posting method takes the host again.
        super("");
    }

    public void postNavigationMessage(LoopHost appContext, int state) {
        postNavigationMessage(appContext, state, null);
    }

    public void postNavigationMessage(LoopHost appContext, int state, Object data) {
        // The data object travels with the transition message, as the bitmap does in
        // BitmapNavigationRequest.
        Message message = TransitionController.createTransitionMessage(state, appContext.asContext(), data);
        appContext.getDispatcher().dispatchMessage(message);
    }

    protected void postInteractionModeChangeRequest(LoopHost appContext, int state) {
        Message message = TransitionController.createFinishMessage(appContext.asContext(), state);
        appContext.getDispatcher().dispatchMessage(message);
    }

    private boolean firingPropertyChangeEnabled = true;

    private HashMap<String, PropertyChangeEvent> getPostponedEvents() {
        if (postponedEvents == null) {
            postponedEvents = new HashMap<String, PropertyChangeEvent>();
        }
        return postponedEvents;
    }

    private void setPostponedEvents(HashMap<String, PropertyChangeEvent> newEvents) {
        postponedEvents = newEvents;
    }

    public void firePostponedEvents() {
        // Delivered in HashMap order rather than posting order, and through super, so they go out
        // even while firing is disabled.
        for (PropertyChangeEvent pce : getPostponedEvents().values()) {
            super.firePropertyChange(pce);
        }
        getPostponedEvents().clear();
        postponedEvents = null;
    }

    @Override
    public void firePropertyChange(PropertyChangeEvent pce) {
        if (firingPropertyChangeEnabled) {
            super.firePropertyChange(pce);
        } else {
            getPostponedEvents().put(pce.getPropertyName(), pce);
        }
    }

    public boolean isFiringPropertyChangeEnabled() {
        return firingPropertyChangeEnabled;
    }

    public void setFiringPropertyChangeEnabled(boolean firingPropertyChangeEnabled) {
        // Only an actual change takes effect; enabling again flushes the events postponed while
        // firing was disabled.
        if (firingPropertyChangeEnabled != this.firingPropertyChangeEnabled) {
            this.firingPropertyChangeEnabled = firingPropertyChangeEnabled;
            if (firingPropertyChangeEnabled) {
                firePostponedEvents();
            }
        }
    }

    /**
     * Single-use consumer: call dispatches the transition with the bitmap as data and then drops
     * the host reference, so it must not be called twice.
     */
    public static class BitmapNavigationRequest implements Consumer<Bitmap> {
        private int state;
        private LoopHost appContext;

        public BitmapNavigationRequest(LoopHost appContext, int state) {
            this.state = state;
            this.appContext = appContext;
        }

        @Override
        public void call(Bitmap bitmap) {
            Message message = TransitionController.createTransitionMessage(state, appContext.asContext(), bitmap);
            appContext.getDispatcher().dispatchMessage(message);
            dispose();
        }

        private void dispose() {
            appContext = null;
        }
    }
}
