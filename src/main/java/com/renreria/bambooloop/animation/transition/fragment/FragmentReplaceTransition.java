package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.animation.transition.BaseTransition;

/**
 * This transition replaces the current entry with new one.
 */
public class FragmentReplaceTransition<T extends LoopFragment> extends BaseTransition {

    private static final String TAG = FragmentReplaceTransition.class.getSimpleName();

    private int fragmentId;
    private Class<T> fragmentClass;
    private boolean addToBackStack;
    /**
     * Keys 0 to 3 hold the enter, exit, popEnter and popExit animator ids.
     */
    private SparseIntArray animations;

    /**
     * Gives access for sub classes to the current ActivityTransition
     * callback.
     *
     * @return A callback interface that can be used to forward
     * lifecycle events for the enter and exit animations
     * of the hosting fragment.
     */
    @Override
    protected ActivityTransitionCallback getListener()
    {
        return getHost();
    }

    /**
     * Basic constructor for fragment replace transition.
     *
     * @param fragmentId The id of the fragment entry used by the transition.
     * @param fclass The loop fragment class associated to the fragment entry.
     */
    public FragmentReplaceTransition(int fragmentId, Class<T> fclass) {
        super();

        this.fragmentId = fragmentId;
        this.fragmentClass = fclass;

        // By default all transitions are added
        // to the back stack. Switch it off if
        // it does not suits your use case.
        addToBackStack = true;
    }

    /**
     * Switches off adding this transition to the back stack.
     *
     * @param addToBackStack Ignored; the transition is not added afterwards.
     */
    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = false;
    }

    public final void setAnimations(int enter, int exit, int popEnter, int popExit)
    {
        if (this.animations == null) {
            // The capacity matches the four animation slots.
            this.animations = new SparseIntArray(4);
        }

        this.animations.put(0, enter);
        this.animations.put(1, exit);
        this.animations.put(2, popEnter);
        this.animations.put(3, popExit);
    }

    protected final void setAnimation(int transitionStyle, int animation)
    {
        if (animations == null) {
            // All four slots are filled first, so play sees four entries and applies the custom
            // animations.
            setAnimations(0, 0, 0, 0);
        }

        animations.put(transitionStyle, animation);
    }

    protected final int getAnimation(int transitionStyle)
    {
        // Returns the slot for the given style, or 0 when no animations were set; setCustomAnimations
        // treats 0 as no animation.
        return animations != null ? animations.get(transitionStyle) : 0;
    }

    /**
     * Gets the resource id of the used fragment entry.
     *
     * @return The id of the fragment entry used by this transition.
     */
    protected final int getFragmentId() {
        return fragmentId;
    }

    /**
     * Gets the class of implementation of the Loop fragment that
     * is used by this transition.
     *
     * @return The LoopFragment implementation class for this transition.
     */
    protected final Class<T> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Replaces the fragment entry with a new instance of the fragment class.
     *
     * @param activity The android {@code Activity} instance supporting this animation
     * @param data The {@code Bundle} of arguments for the new fragment. May be null.
     */
    @Override
    public void play(Activity activity, Object data)
    {
        FragmentManager manager = activity.getFragmentManager();

        try {
            // The class name is the fragment tag, and BackTransition uses it to find this
            // fragment.
            String tag = fragmentClass.getName();
            LoopFragment replacement = (LoopFragment) Fragment.
                    instantiate(activity, fragmentClass.getName(), (Bundle) data);
            // Both the new and the outgoing fragment report their animations to the host.
            replacement.setAnimationCallback(getHost());

            LoopFragment pulled = null;
            pulled = (LoopFragment) manager.findFragmentById(fragmentId);

            if (pulled != null) {
                pulled.setAnimationCallback(getHost());
            }

            FragmentTransaction transaction = manager.beginTransaction();

            // Custom animations are applied only when all four slots are present. setAnimations
            // always writes all four.
            boolean customAnims = animations != null && animations.size() == 4;
            if (customAnims) {
                transaction.setCustomAnimations(
                        animations.get(0),
                        animations.get(1),
                        animations.get(2),
                        animations.get(3));
            }

            if (addToBackStack) {
                // The entry is named after the outgoing fragment's class, so a BackTransition for
                // that class pops back to it. With no outgoing fragment, the transaction's
                // toString is used.
                String bName = pulled != null ? pulled.getClass().getName() : transaction.toString();
                transaction.addToBackStack(bName);
            }

            // The new fragment is tagged with its class name, which matches the lookup in
            // BackTransition.
            transaction.replace(fragmentId, replacement, tag);
            transaction.commit();
        }
        catch (Exception e) {
            // Any failure, such as a null class or a class that is not a LoopFragment, is only
            // printed. Nothing is replaced and no retry is scheduled.
            e.printStackTrace();
        }
    }

    /**
     * Gets the listener as an {@code ActivityTransition}.
     *
     * @return The host transition.
     */
    protected ActivityTransition getHost() {
        // The cast holds because setListener wraps any other callback. The result is null if no
        // listener was ever set.
        return (ActivityTransition) super.getListener();
    }

    /**
     * Sets a listener for lifecycle events that will be forwarded
     * to the hosting fragment animation callback interface.
     *
     * @param listener The callback interface receiving these lifecycle events.
     */
    @Override
    public void setListener(ActivityTransitionCallback listener) {
        if (!(listener instanceof ActivityTransition)) {
            // Plain callbacks are wrapped with reversed true.
            listener = new ActivityTransition(listener, true);
        }
        super.setListener(listener);
    }
}
