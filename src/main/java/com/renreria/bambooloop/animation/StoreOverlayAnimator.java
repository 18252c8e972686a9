/*
 * Slides the store overlay sideways and cross-fades a companion view to open or close the store,
 * and can also peek or retract a margin-wide strip of the overlay. reset and stop animate the
 * overlay's shared ViewPropertyAnimator by the content margin, and start snaps the overlay to the
 * peeked position. detach and setAttached run an AnimatorSet that moves the overlay to 0 or to the
 * store view width while fading the given view out or in. Each animation forwards its callbacks to
 * the optional listener field and clears it on end. The activity must contain the store_overlay
 * view and serve an AnimationFactory under "loop_app_resources".
 */
package com.renreria.bambooloop.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.animation.transition.AnimatorEndListenerAdapter;
import com.renreria.bambooloop.choosefriend.StoreDetailsFragment;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.StoreViewModel;

public final class StoreOverlayAnimator implements ViewController {
    /**
     * The store_overlay view found in the constructor; every method moves or shows it.
     */
    View overlay;

    Activity activity;

    /**
     * Supplies the dimensions read with getDimen.
     */
    private AnimationFactory resources;

    // Notified once of the next animation, then cleared when it ends
    AnimatorEndListenerAdapter listener;

    /**
     * Delegates the view lookups to the one-argument constructor before storing the listener.
     */
    public StoreOverlayAnimator(Activity activity, AnimatorEndListenerAdapter listener) {
        this(activity);
        this.listener = listener;
    }

    /**
     * Looks up the overlay and its ViewPropertyAnimator once; the activity's content view must
     * already be set, or findViewById returns null and overlay.animate() throws.
     */
    public StoreOverlayAnimator(Activity activity) {
        this.activity = activity;
        overlay = activity.findViewById(R.id.store_overlay);
        this.overlayAnimator = overlay.animate();
        resources = (AnimationFactory) activity.getSystemService("loop_app_resources");
    }

    /**
     * Places the overlay just past the right screen edge, then animates it left by the horizontal
     * content margin over store_btn_animation_duration, so a margin-wide strip slides into view.
     * For example, with screen width 1080 and margin 48 it starts at x 1080 and ends at 1032.
     */
    @Override
    public final void reset() {
        overlay.setVisibility(View.VISIBLE);
        overlay.setX(resources.getDimen(R.id.dimen_screen_width));
        overlayAnimator.translationXBy(-resources.getDimen(R.id.dimen_global_content_horizontal_margin))
                .setDuration(activity.getResources().getInteger(R.integer.store_btn_animation_duration))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeAllListeners();
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                            listener = null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationCancel(animation);
                        }
                    }
                });
    }

    /**
     * Puts the overlay at the same peeked position that reset animates to, screen width minus
     * margin, but at once, with no animation and no listener callbacks.
     */
    @Override
    public final void start() {
        overlay.setVisibility(View.VISIBLE);
        overlay.setX(resources.getDimen(R.id.dimen_screen_width) - resources.getDimen(R.id.dimen_global_content_horizontal_margin));
    }

    /**
     * Reverses reset: animates the overlay right by the margin, back past the screen edge, and
     * makes it GONE at the end. Setting a listener on the shared ViewPropertyAnimator replaces the
     * one reset installed.
     */
    @Override
    public final void stop() {
        overlayAnimator.translationXBy(resources.getDimen(R.id.dimen_global_content_horizontal_margin))
                .setDuration(activity.getResources().getInteger(R.integer.store_btn_animation_duration))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hiding only on end keeps the strip visible while it slides out.
                        overlay.setVisibility(View.GONE);
                        animation.removeAllListeners();
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                            listener = null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationCancel(animation);
                        }
                    }
                });
    }

    /**
     * Opens the store: slides the overlay from its current x to 0 while fading view to
     * transparent. The duration scales with the distance still to cover, so a partly dragged
     * overlay finishes faster.
     */
    @Override
    public final void detach(final View view) {
        Analytics.logStoreViewed();

        Analytics.logEvent("StoreOpened");

        float time = activity.getResources().getInteger(R.integer.store_animation_duration);

        float screenX = resources.getDimen(R.id.dimen_store_view_width);
        float toX = 0f;

        float posPercent = overlay.getX() / screenX;

        // Example: store_animation_duration 400, store view width 800 and overlay at x 600 give
        // 400 × 0.75 = 300 ms; abs keeps the duration non-negative when x is negative.
        time = Math.abs(time * posPercent);

        ObjectAnimator x = ObjectAnimator.ofFloat(overlay, "x", overlay.getX(), toX);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            // On end it shows the out-button layout, focuses the overlay, starts the details
            // fragment's enter animation if that fragment is in the container, and reports
            // store_state_visible through the activity's dispatcher, which requires the activity
            // to implement LoopHost.
            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.findViewById(R.id.store_overlay_out_button_layout).setVisibility(View.VISIBLE);
                overlay.requestFocus();

                Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.store_fragment_container);

                if (fragment != null) {
                    if (fragment instanceof StoreDetailsFragment) {
                        ((StoreDetailsFragment) fragment).startEnterAnimation();
                    }
                }

                ((LoopHost) activity).getDispatcher().dispatchMessage(StoreViewModel.generateMessage(R.id.store_state_visible));

                // The faded view leaves the layout only after the fade completes, and the gallery
                // list is then asked to lay out again.
                view.setVisibility(View.GONE);
                animation.removeAllListeners();

                View listView = overlay.findViewById(R.id.store_gallery_list_view);

                if (listView != null) {
                    listView.requestLayout();
                }

                if (listener != null) {
                    listener.onAnimationEnd(animation);
                    listener = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }
        });
        animatorSet.playTogether(x, alpha);
        animatorSet.setDuration((long) time);
        animatorSet.start();
    }

    private ViewPropertyAnimator overlayAnimator;

    /**
     * Closes the store: moves the overlay from its current x to the store view width while making
     * view visible and fading it back to opaque. On end it focuses view, stops the details
     * fragment's animations and reports store_state_hidden.
     */
    @Override
    public final void setAttached(final View view, final boolean attached) {
        float time = activity.getResources().getInteger(R.integer.store_animation_duration);

        float screenX = resources.getDimen(R.id.dimen_store_view_width);
        float toX = screenX;

        // The fraction of distance left to the closed position. With the overlay at 200 and width
        // 800 it is 0.75, so 400 ms becomes 300 ms; an overlay already at 800 gives 0 ms.
        float posPercent = (screenX - overlay.getX()) / screenX;

        time = Math.abs(time * posPercent);

        // The view must be visible before its alpha animation starts, or the fade-in would not
        // show.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator x = ObjectAnimator.ofFloat(overlay, "x", overlay.getX(), toX);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        Animator.AnimatorListener listenerAdapter = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the out-button layout as soon as closing begins; detach shows it again
                // only at the end of opening.
                overlay.findViewById(R.id.store_overlay_out_button_layout).setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.requestFocus();
                Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.store_fragment_container);

                if (fragment != null) {
                    if (fragment instanceof StoreDetailsFragment) {
                        ((StoreDetailsFragment) fragment).stopAnimations(true);
                    }
                }

                ((LoopHost) activity).getDispatcher().dispatchMessage(StoreViewModel.generateMessage(R.id.store_state_hidden));

                animation.removeAllListeners();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                    listener = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }
        };
        animatorSet.addListener(listenerAdapter);
        animatorSet.playTogether(x, alpha);
        animatorSet.setDuration((long) time);
        animatorSet.start();

    }
}
