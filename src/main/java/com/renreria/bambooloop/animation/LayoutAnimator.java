package com.renreria.bambooloop.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Animates a view appearing in or disappearing from a {@link ViewGroup} and moves the
 * siblings by an offset. A running transition is cancelled when a new one starts.
 *
 */
public class LayoutAnimator {
    private static final String TAG = LayoutAnimator.class.getSimpleName();

    /**
     * Keyed by LayoutTransition type constants. Values are stored as int, so a long above
     * Integer.MAX_VALUE wraps on the cast.
     */
    private SparseIntArray durations = new SparseIntArray();
    private SparseIntArray startDelays = new SparseIntArray();
    /**
     * Unset types yield null, which runTransition passes straight to setInterpolator.
     */
    private SparseArray<Interpolator> interpolators = new SparseArray();

    private Animator appearAnimator;
    private Animator disappearAnimator;
    private ArrayList<Animator> pendingAnimators = new ArrayList<Animator>();

    /**
     * Holds at most one tracked animator per view; startAnimation cancels the previous one before
     * recording a new one.
     */
    LinkedHashMap<View, Animator> currentAnimations = new LinkedHashMap<View, Animator>();
    /**
     * Starts as an empty set so isRunning and the cancel check in runTransition work before the
     * first transition.
     */
    private AnimatorSet transitionSet = new AnimatorSet();

    ArrayList<TransitionListener> listeners;

    /**
     * Sets the start delay of the animation.
     *
     * @param transitionType The type of transition for which to set the start delay.
     * @param duration       The start delay, in milliseconds.
     */
    public final void setStartDelay(int transitionType, long duration) {
        startDelays.put(transitionType, (int) duration);
    }

    /**
     * Gets the start delay of the animation. The default start delay is 0 milliseconds.
     *
     * @return The start delay, in milliseconds, of the transition
     * type specified by {@code transitionType}.
     */
    public final long getStartDelay(int transitionType) {
        return startDelays.get(transitionType, 0);
    }

    /**
     * Sets the length of the animation. The default duration is 500 milliseconds.
     *
     * @param transitionType The type of transition for which to set the duration.
     * @param duration       The length of the animation, in milliseconds.
     */
    public final void setDuration(int transitionType, long duration) {
        durations.put(transitionType, (int) duration);
    }

    /**
     * Gets the length of the animation. The default duration is 500 milliseconds.
     *
     * @return The length of the animation, in milliseconds, of the transition
     * type specified by {@code transitionType}.
     */
    public final long getDuration(int transitionType) {
        return durations.get(transitionType, 500);
    }

    /**
     * Sets the interpolator of the animation.
     *
     * @param transitionType The type of transition for which to set the interpolator.
     * @param interpolator   The interpolator to be used.
     */
    public final void setInterpolator(int transitionType, Interpolator interpolator) {
        interpolators.put(transitionType, interpolator);
    }

    /**
     * Gets the interpolator of the animation.
     *
     * @return The interpolator of the transition type specified by {@code transitionType},
     * or null if none was set.
     */
    private Interpolator getInterpolator(int transitionType) {
        return interpolators.get(transitionType);
    }

    /**
     * Sets the animator played on the view in the APPEARING or DISAPPEARING state.
     * Other transition types are ignored.
     *
     * @param transitionType The type of transition that this animator is used for.
     * @param animator       The animator used when a view is changing visibility
     */
    public final void setAnimator(int transitionType, Animator animator) {
        switch (transitionType) {
            case LayoutTransition.APPEARING:
                appearAnimator = animator;
                break;

            case LayoutTransition.DISAPPEARING:
                disappearAnimator = animator;
                break;
        }
    }


    /**
     * Creates the animator used in the APPEARING/DISAPPEARING transition types.
     */
    private Animator createMoveAnimator(int pos, View view) {
        // Start values are read now, so a view already mid-move starts from where it is.
        // Registering through startAnimation cancels any earlier move of the same view.
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofInt("left", view.getLeft(), view.getLeft() + pos),
                PropertyValuesHolder.ofInt("right", view.getRight(), view.getRight() + pos));
        startAnimation(view, anim);
        return anim;
    }


    /**
     * Does not start anim; it only records it and schedules removal of the record.
     */
    private void startAnimation(final View view, Animator anim) {
        final Animator current = currentAnimations.get(view);
        if (current != null) {
            current.cancel();
            currentAnimations.remove(view);
        }
        // drops the view's entry once the animation should be over
        final ValueAnimator timer = ValueAnimator
                .ofFloat(0, 1).setDuration(anim.getStartDelay() + anim.getDuration() + 100);

        // The timer adds 100 ms of slack: a start delay of 0 and a duration of 500 give 600 ms.
        timer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimations.remove(view);
            }
        });

        timer.start();


        currentAnimations.put(view, anim);
    }


    /**
     * Animates the child at the given position disappearing, moving the siblings by the offset.
     *
     * @param parent container of the child
     * @param pos    index of the disappearing child
     * @param offset horizontal distance the siblings are moved by
     */
    public final void disappearAt(ViewGroup parent, int pos, int offset) {
        int transition = LayoutTransition.DISAPPEARING;
        // pos must be a valid index into parent.
        final View child = parent.getChildAt(pos);
        runTransition(parent, child, transition, offset);
    }

    public final void appear(ViewGroup parent, View child, int offset) {
        int transition = LayoutTransition.APPEARING;
        runTransition(parent, child, transition, offset);
    }

    private void runTransition(final ViewGroup parent, final View child, final int reason, int offset) {


        // Cancelling first stops the old sibling moves and fires the old set's end listeners
        // before the new set replaces it.
        if (transitionSet.isStarted()) {
            transitionSet.cancel();
        }
        // The list is shared across runs and must hold only this run's sibling moves.
        pendingAnimators.clear();

        AnimatorSet longTransition = new AnimatorSet();

        boolean appearing = false;
        transitionSet = new AnimatorSet();

        if (reason == LayoutTransition.APPEARING) {
            collectAppearing(parent, child, offset);
            appearing = true;
        } else if (reason == LayoutTransition.DISAPPEARING) {
            collectDisappearing(parent, child, offset);
        } else {
            throw new IllegalArgumentException("Reason should be LayoutTransition.APPEARING or LayoutTransition.DISAPPEARING");
        }
        // The matching template must have been set through setAnimator, or clone fails on null.
        // Cloning leaves the template reusable for later children.
        Animator change = appearing ? appearAnimator.clone() : disappearAnimator.clone();
        change.setTarget(child);

        change.setDuration(getDuration(reason));
        change.setStartDelay(getStartDelay(reason));
        change.setInterpolator(getInterpolator(reason));

        startAnimation(child, change);

        // Sibling moves take their timing from the CHANGE_APPEARING or CHANGE_DISAPPEARING
        // settings, the child from APPEARING or DISAPPEARING.
        longTransition.setDuration(getDuration(appearing ? LayoutTransition.CHANGE_APPEARING : LayoutTransition.CHANGE_DISAPPEARING));
        longTransition.setStartDelay(getStartDelay(appearing ? LayoutTransition.CHANGE_APPEARING : LayoutTransition.CHANGE_DISAPPEARING));
        longTransition.setInterpolator(getInterpolator(appearing ? LayoutTransition.CHANGE_APPEARING : LayoutTransition.CHANGE_DISAPPEARING));

        transitionSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listeners != null) {
                    // Posted to the container, so listeners run after this callback returns; the
                    // loop runs backwards so a listener may remove itself.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                listeners.get(i).onAnimationStart(LayoutAnimator.this, parent, child, reason);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listeners != null) {
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                listeners.get(i).onAnimationEnd(LayoutAnimator.this, parent, child, reason);
                            }
                        }
                    });
                }
            }
        });

        longTransition.playTogether(pendingAnimators);
        transitionSet.playTogether(change, longTransition);
        transitionSet.start();
    }


    /**
     * Positive offset moves the children after child, negative moves those before it, and zero
     * moves none. A child not in parent makes positive move none and negative move all.
     */
    private void collectAppearing(ViewGroup parent, View child, int offset) {
        boolean pastChild = false;
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View otherChild = parent.getChildAt(i);
            if (offset > 0) {
                if (otherChild == child) {
                    pastChild = true;
                } else if (pastChild) {
                    pendingAnimators.add(createMoveAnimator(offset, otherChild));
                }
            } else if (offset < 0) {
                if (otherChild == child) {
                    break;
                } else {
                    pendingAnimators.add(createMoveAnimator(offset, otherChild));
                }
            }
        }
    }


    /**
     * Mirror of collectAppearing: positive offset moves the children before child, negative those
     * after it.
     */
    private void collectDisappearing(ViewGroup parent, View child, int offset) {
        boolean pastChild = false;
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View otherChild = parent.getChildAt(i);
            if (offset > 0) {
                if (otherChild == child) {
                    break;
                } else {
                    pendingAnimators.add(createMoveAnimator(offset, otherChild));
                }
            } else if (offset < 0) {
                if (otherChild == child) {
                    pastChild = true;
                } else if (pastChild) {
                    pendingAnimators.add(createMoveAnimator(offset, otherChild));
                }
            }
        }
    }

    public final boolean isRunning() {
        return transitionSet.isRunning();
    }


    /**
     * Duplicates are kept and notified once per registration.
     */
    public final void addListener(TransitionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<TransitionListener>();
        }
        listeners.add(listener);
    }

    /**
     * This method removes the specified listener from the list of
     * listeners that currently listen for transitioning events
     * on this animator.
     *
     * @param listener the listener to be removed from the current set of
     *                 listeners for this animator.
     * @return true if the listener has been removed, false if the listener
     * was not in the list.
     */
    public final boolean removeListener(TransitionListener listener) {
        // Removes only one registration of a listener that was added more than once.
        return this.listeners != null ? listeners.remove(listener) : false;
    }
}
