/*
 * Shows a card bitmap in a full-window overlay, sizes and places it from resource dimensions,
 * plays animations on it and later tears it down. showCard must run first: it brings up the
 * overlay and looks up the container and image view that the other methods use. A hide posts
 * dismissTask on the image view, which calls reset, so the fields stay null until the next
 * showCard. The drawn-listener helpers tie a view's visibility or a delayed hide to the moment a
 * view finishes drawing.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.DrawnListener;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.views.SmartImageView;

public class CardOverlay extends CardOverlayUtil {

    @SuppressWarnings("unused")
    private static final String tag = CardOverlay.class.getSimpleName();

    private Rect cardBounds;
    protected SmartImageView cardImage;
    private FrameLayout overlayContainer;
    private Bitmap cardBitmap;
    private boolean useCmLayout;

    /**
     * Posted on the card image by hideAfter and removed again in showCard, so a dismiss still
     * pending from an earlier showing cannot tear down a newly shown card.
     */
    private Runnable dismissTask = new Runnable() {

        @Override
        public void run() {
            reset();
        }
    };

    public final void showCard(Activity activity, Bitmap cardBitmap, boolean useEmbeddedDimensions) {
        // On the first call cardImage is still null, so there is nothing to cancel.
        if (cardImage != null) {
            cardImage.removeCallbacks(dismissTask);
        }
        this.cardBitmap = cardBitmap;
        this.useCmLayout = useEmbeddedDimensions;
        int[] conversationBrowserIds = {R.id.card_overlay_imgview};

        // Makes the overlay container and the card image visible, and creates the container if the
        // activity has none, so the lookups below find both views.
        showOverlay(activity, conversationBrowserIds);

        overlayContainer = (FrameLayout) activity.findViewById(R.id.card_overlay_container);
        cardImage = (SmartImageView) activity.findViewById(R.id.card_overlay_imgview);

        // The Rect is reused while the overlay lives; reset sets it to null, so the next call
        // allocates a new one.
        if (cardBounds == null) {
            cardBounds = new Rect();
        }

        AnimationFactory afactory = (AnimationFactory) activity.getSystemService("loop_app_resources");
        // False selects the cb dimensions and true the cm ones. Either way the card is centred
        // horizontally: a screen width of 1080 and a card width of 600 give left (1080 - 600) / 2
        // = 240 and right 840.
        if (!useCmLayout) {
            cardBounds.top = afactory.getDimen(R.id.dimen_cb_cardGlobalTop);
            cardBounds.left = (int) ((afactory.getDimen(R.id.dimen_screen_width) - afactory.getDimen(R.id.dimen_cb_card_width)) / 2.0F);
            cardBounds.bottom = cardBounds.top + afactory.getDimen(R.id.dimen_cb_card_height);
            cardBounds.right = cardBounds.left + afactory.getDimen(R.id.dimen_cb_card_width);
        }
        else {
            cardBounds.top = afactory.getDimen(R.id.dimen_cm_cardGlobalTop);
            cardBounds.left = (int) ((afactory.getDimen(R.id.dimen_screen_width) - afactory.getDimen(R.id.dimen_cm_card_width)) / 2.0F);
            cardBounds.bottom = cardBounds.top + afactory.getDimen(R.id.dimen_cm_card_height);
            cardBounds.right = cardBounds.left + afactory.getDimen(R.id.dimen_cm_card_width);
        }

        // Anchored top-left with margins equal to the bounds' left and top, so the card's position
        // inside the container matches cardBounds.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardBounds.width(), cardBounds.height(), Gravity.TOP | Gravity.LEFT);
        cardParams.leftMargin = cardBounds.left;
        cardParams.topMargin = cardBounds.top;


        // A null bitmap keeps whatever image the view already shows.
        if (cardBitmap != null) {
            cardImage.setImageBitmap(cardBitmap);
        }

        overlayContainer.updateViewLayout(cardImage, cardParams);
    }

    public final void showCardNoAnimation(Activity activity, Bitmap cardBitmap) {
        showCard(activity, cardBitmap, false);
    }

    /**
     * Needs showCard to have run since the last reset, because reset clears cardImage.
     */
    public final void playAnimation(Animation animation) {
        cardImage.startAnimation(animation);

    }

    /**
     * Without a card image the animator is neither targeted nor started.
     */
    public final void playAnimator(Animator animator) {
        if (cardImage != null) {
            cardImage.setSmoothEdgesMode(true);
            animator.setTarget(cardImage);
            animator.start();
        }
    }

    public final void hide() {
        hideAfter(0);
    }

    /**
     * The dismiss runs from the image view's message queue, so even a zero delay resets the
     * overlay after this call returns, not inside it.
     */
    public final void hideAfter(int time) {
        if (cardImage != null) {
            cardImage.postDelayed(dismissTask, time);
        }
    }

    public final void reset() {
        // The overlay is removed through the container's own context; the fields are cleared even
        // when there is no container.
        if (overlayContainer != null) {
            CardOverlayUtil.removeOverlay((Activity) overlayContainer.getContext());

        }

        cardBounds = null;
        cardImage = null;
        cardBitmap = null;
        overlayContainer = null;
    }

    /**
     * When the card first reports it has drawn, the view is set to GONE on its next queue pass and
     * the listener removes itself, so it fires once.
     */
    public final void hideWhenDrawn(final View view) {
        cardImage.setOnDrawnListener(new DrawnListener() {

            @Override
            public void onDrawn(View drawnView) {
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });

                cardImage.setOnDrawnListener(null);
            }
        });
    }

    public final void showWhenDrawn(DrawnListenerOwner target) {
        showWhenDrawnThenHide(target, 0);

    }

    /**
     * One-shot: when target first draws, its listener is cleared and the overlay hide is scheduled
     * delay milliseconds later. A target that is a View is made visible so that it draws.
     */
    public final void showWhenDrawnThenHide(final DrawnListenerOwner target, final int delay) {
        target.setOnDrawnListener(new DrawnListener() {
            @Override
            public void onDrawn(View view) {
                target.setOnDrawnListener(null);
                hideAfter(delay);
            }
        });

        if (target instanceof View) {
            ((View) target).setVisibility(View.VISIBLE);
        }
    }
}
