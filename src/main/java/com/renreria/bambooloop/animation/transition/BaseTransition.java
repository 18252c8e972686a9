package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.content.Context;

import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;

/**
 * Basic methods and functionality for all transitions.
 */
public abstract class BaseTransition {

    /**
     * An {@code ActivityTransitionCallback} listener that is associated to the transition.
     */
    private ActivityTransitionCallback listener;

    /**
     * Gets the {@code SoundPlayer} service from the
     * {@link android.content.Context#getSystemService(String)}
     * method.
     *
     * @param context The context
     *
     * @return The instace of {@code SoundPlayer} associated with the context.
     */
    protected static final SoundPlayer getSoundManager(Context context) {
        // The cast throws ClassCastException if the object registered under this name is not a
        // SoundPlayer.
        return (SoundPlayer) context.
                getSystemService("loop_app_sound_man");
    }

    /**
     * Gets the {@code MessageThumbProvider} service from the
     * {@link android.content.Context#getSystemService(String)}
     * method.
     *
     * @param context The context
     *
     * @return The instace of {@code MessageThumbProvider} associated with the context.
     */
    protected static MessageThumbProvider getMessageThumbProvider(Context context) {
        // The name must match the key under which the thumbnail provider is registered.
        return (MessageThumbProvider) context.
                getSystemService("bm_loop_msg_thumb_provider");
    }

    /**
     * Gets the {@code ViewModelsFactory} service from the
     * {@link android.content.Context#getSystemService(String)}
     * method.
     *
     * @param context The context
     *
     * @return The instace of {@code ViewModelsFactory} associated with the context.
     */
    protected static ViewModelsFactory getViewModelsFactory(Context context) {
        return (ViewModelsFactory) context.
                getSystemService("loop_vmdls_factory");
    }

    /**
     * Gets the {@code PerformanceManager} service from the
     * {@link android.content.Context#getSystemService(String)}
     * method.
     *
     * @param context The context
     *
     * @return The instace of {@code PerformanceManager} associated with the context.
     */
    protected static PerformanceManager getPerformanceManager(Context context) {
        // This key is the fully qualified class name, unlike the short keys of the other services.
        return (PerformanceManager) context.
                getSystemService("com.renreria.bambooloop.PerformanceManager");
    }

    /**
     * Sets an {@code ActivityTransitionCallback} listener to receive
     * animation lifecycle events.
     *
     * @param listener The listener to be associated to the transition.
     */
    public void setListener(ActivityTransitionCallback listener) {
        // Only one listener is held. Setting another replaces it, and null turns notifications
        // off.
        this.listener = listener;
    }

    /**
     * Gets The associated listener.
     *
     * @return The associated {@code ActivityTransitionCallback} instance. May be null.
     */
    protected ActivityTransitionCallback getListener() {
        return listener;
    }

    /**
     * A call back to notify the {@code ActivityTransitionCallback}
     * listener that animation is starting.
     *
     * @param activity The activity for which this transition is used
     */
    protected void notifyStart(Activity activity) {
        // The listener is optional. Without one, start and end pass silently.
        if(listener != null) {
            listener.onTransitionIn(activity);
        }
    }

    /**
     * A call back to notify the {@code ActivityTransitionCallback}
     * listener that animation is ended.
     *
     * @param activity The activity for which this transition is used
     */
    protected void notifyEnd(Activity activity) {
        // Subclasses that override this must call it so the listener still hears the end.
        if(listener != null) {
            listener.onTransitionOut(activity);
        }
    }

    /**
     * Implementation specific behavior for the animation.
     *
     * @param activity The android {@code Activity} instance supporting this animation
     * @param groupView The android {@code GroupView} reprequesting the given animation.
     *                  May be null.
     */
    public abstract void play(Activity activity, Object groupView);
}
