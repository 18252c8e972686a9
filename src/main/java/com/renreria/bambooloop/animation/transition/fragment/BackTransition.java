package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

/**
 * Transition for popping or removing the hosting fragment.
 * If the back stack operation fails, the transition is played again
 * once the activity is resumed.
 */
public class BackTransition<T extends LoopFragment> extends FragmentReplaceTransition<T> {
    private boolean popAllOnFinish;
    private boolean removeFragment;

    /**
     * Gets the host interface that is used to forward the lifecycle callback methods
     * for the hosting fragment's animations as entering and exiting.
     *
     * @return The lifecycle callback interface.
     */
    @Override
    protected final ActivityTransitionCallback getListener()
    {
        return super.getHost();
    }

    /**
     * Basic constructor for Back transition.
     *
     * @param fragmentId The id of the fragment entry used by the transition.
     * @param fclass The loop fragment class associated to the fragment entry.
     */
    public BackTransition(int fragmentId, Class<T> fclass) {
        this(fragmentId, fclass, false, false);
    }

    /**
     * Full constructor for Back transition.
     *
     * @param fragmentId The id of the fragment entry used by the transition.
     * @param fclass The loop fragment class associated to the fragment entry.
     * @param popAll {@code true} if the back stack should be fully unwound
     * after removing the hosting loop fragment.
     * @param removeFrag If set to {@code true} then the hosting fragment
     * will not be popped out from the back stack but rather removed.
     */
    public BackTransition(int fragmentId, Class<T> fclass,
                          boolean popAll, boolean removeFrag) {
        super(fragmentId, fclass);
        this.popAllOnFinish = popAll;
        this.removeFragment = removeFrag;
        // This calls the superclass directly because this class's override throws.
        super.setAddToBackStack(false);
    }

    @Override
    public final void setAddToBackStack(boolean add) {
        // Back transitions only pop or remove entries, so enabling the back stack is refused.
        throw new UnsupportedOperationException(
                "Back transitions do not add fragments to the  back stack!"
        );
    }

    public final void slideOut(int orientation)
    {
        // Only the exit slot is set. The remove transaction reads it as its exit animation.
        setAnimation(1, R.animator.slide_out_up);
    }

    @Override
    public void play(Activity activity, Object data)
    {
        FragmentManager manager = activity.getFragmentManager();
        LoopFragment fragment = (LoopFragment) manager.
                findFragmentById(getFragmentId());

        // A missing fragment throws outside the try block, so it is never retried on resume.
        if (fragment == null) {
            throw new RuntimeException("NO EXISTING FRAGMENT WITH ID " + getFragmentId());
        }

        Class<T> fclass = getFragmentClass();
        if (fclass != null)
        {
            LoopFragment bFragment = (LoopFragment) manager.findFragmentByTag(fclass.getName());

            // If no fragment is tagged with the class name, there is nothing to pop back to, so
            // the replace behaviour runs instead.
            if (bFragment == null) {
                super.play(activity, data); // default implementation
                return;
            }

            // Both fragments get the host callback so it hears the enter and exit animations.
            bFragment.setAnimationCallback(super.getHost());
        }

        fragment.setAnimationCallback(super.getHost());

        try
        {
            // Popping animation
            if (!removeFragment) {
                if (fclass != null) {
                    // INCLUSIVE also pops the entry named after the class, along with every entry
                    // above it.
                    manager.popBackStackImmediate(fclass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                else {
                    manager.popBackStackImmediate();
                }
            }
            // Removing animation
            else
            {
                FragmentTransaction pop = manager.beginTransaction();

                if (removeFragment) {
                    pop.setCustomAnimations(
                            0, getAnimation(1)
                    );
                    pop.remove(fragment);
                }

                // commit runs asynchronously, unlike the immediate pops above.
                pop.commit();
            }

            // Pop all after finish if requested
            if (popAllOnFinish) {
                // A null name with INCLUSIVE unwinds the whole back stack.
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        catch (Exception ex)
        {
            // popBackStackImmediate throws IllegalStateException after the state is saved. In that
            // case the transition waits for the activity to resume and then plays again.
            ex.printStackTrace(System.out);
            // Subscribe to app lifecycle events to play again on resume
            LoopDispatcher dispatcher = (LoopDispatcher) activity.
                    getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!");

            if (dispatcher != null) {
                // The activity's hash code tells the handler which activity's resume should
                // trigger the retry.
                LifecycleHandler handler = new LifecycleHandler(activity.hashCode(), this);
                handler.subscribe(dispatcher, R.id.loop_event_app_lifecycle);
            }
        }
    }

    /**
     * Gets the host transition of this transition.
     *
     * @return The ActivityTransition for this transition.
     */
    @Override
    protected final ActivityTransition getHost()
    {
        return super.getHost();
    }

    /**
     * Sets the proxy to the {@code ActivityTransitionCallback} listener
     * that actually will receive the hosting fragments lifecycle events.
     *
     * @param listener Wrapped in an {@code ActivityTransition} unless it already is one.
     */
    @Override
    public final void setListener(ActivityTransitionCallback listener)
    {
        if (!(listener instanceof ActivityTransition)) {
            // Other callbacks are wrapped with reversed false. The replace transition wraps them
            // with true.
            listener = new ActivityTransition(listener, false);
        }
        super.setListener(listener);
    }
}
