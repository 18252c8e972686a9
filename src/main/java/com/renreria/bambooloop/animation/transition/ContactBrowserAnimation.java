/*
 * Slides the conversation browser in while keeping its contents where they appear on screen.
 * Before the slide, the browser is made two screens wide and shifted left by one screen, and its
 * children's margins and widths are adjusted to match. The contact list is widened to three stack
 * items centred on the screen, and every original LayoutParams object is kept in savedParams. The
 * slide starts in a posted runnable. notifyEnd puts each saved LayoutParams back, shows the
 * indicators and re-enables the view model's property-change firing that play turned off.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;
import com.renreria.bambooloop.views.GenericLayout;
import com.renreria.bambooloop.views.HorizontalListView;

import java.util.ArrayList;

public final class ContactBrowserAnimation extends BaseTransition {
    /**
     * Pairs of a view and its original LayoutParams; saveParams fills the list during play, and
     * notifyEnd empties it and sets it to null.
     */
    private ArrayList<Pair<View,LayoutParams>> savedParams;

    @Override
    public final void play(final Activity context, Object input) {
        // Turned off for the length of the transition; notifyEnd turns it back on.
        getViewModelsFactory(context).getViewModel(ConversationBrowserViewModel.class.getName())
                .setFiringPropertyChangeEnabled(false);

        final AnimationFactory animationFactory = (AnimationFactory) context.getSystemService("loop_app_resources");

        final ViewGroup mainActivityContainer = (ViewGroup) context.findViewById(R.id.main_activity_container);
        final GenericLayout conversationBrowser = (GenericLayout) mainActivityContainer.findViewById(R.id.conversation_browser);

        final HorizontalListView contactBrowser = (HorizontalListView) conversationBrowser.findViewById(R.id.contact_browser);

        int virtualScreenWidth = animationFactory.getDimen(R.id.dimen_cb_stack_item_width);
        int spacing = animationFactory.getDimen(R.id.dimen_cb_list_item_spacing);

        int actualWidth = animationFactory.getDimen(R.id.dimen_screen_width);

        GenericLayout.LayoutParams contactBrowserLayoutParams = (GenericLayout.LayoutParams) saveParams(contactBrowser);
        contactBrowserLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Three stack items with two gaps between them; e.g. items of 300 px, spacing of 20 and a
        // 720 px screen give a width of 940.
        contactBrowserLayoutParams.width = virtualScreenWidth * 3 + spacing * 2;
        // A negative margin of half the overhang: with the numbers above, (940 - 720) / -2 = -110,
        // so the right-aligned list sticks out 110 px past each edge of the screen and stays
        // centred.
        contactBrowserLayoutParams.rightMargin = (contactBrowserLayoutParams.width - actualWidth) / (-2);
        contactBrowser.setLayoutParams(contactBrowserLayoutParams);
        contactBrowser.invalidate();

        FrameLayout.LayoutParams conversationBrowserLayoutParams = (FrameLayout.LayoutParams) saveParams(conversationBrowser);

        // The right half of the browser now lies where the whole browser was, and the left half
        // lies one screen further left.
        conversationBrowserLayoutParams.width =  actualWidth * 2;
        conversationBrowserLayoutParams.leftMargin = -actualWidth;

        int childCount = conversationBrowser.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = conversationBrowser.getChildAt(i);
            if (child != contactBrowser){
                GenericLayout.LayoutParams params = (GenericLayout.LayoutParams) saveParams(child);

                // LEFT-gravity children are shifted by one screen and centred ones by half a screen
                // so they stay where they were on screen. RIGHT-gravity children ignore leftMargin.
                int horizontalGravity = params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                // -1 is the unset gravity of FrameLayout.LayoutParams, which lays the child out
                // from the left, so it is shifted like LEFT.
                if (params.gravity == -1 || horizontalGravity == Gravity.LEFT) {
                    params.leftMargin += actualWidth;
                } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                    params.leftMargin += actualWidth / 2;
                }

                // A MATCH_PARENT child would otherwise take the doubled width.
                if (params.width == LayoutParams.MATCH_PARENT) {
                    params.width = actualWidth;
                }

                child.setLayoutParams(params);
            }
        }

        conversationBrowser.setLayoutParams(conversationBrowserLayoutParams);
        // The animation is started from a posted runnable, so it begins on a later turn of the UI
        // message queue, after the new layout parameters have been set, rather than inside play.
        conversationBrowser.post(new Runnable() {
            @Override
            public void run() {
                final Animation enterBrowserAnimation = animationFactory.createAnimation(R.anim.slide_browser_in);

                enterBrowserAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        notifyStart(context);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // notifyEnd restores the layouts, so it is posted to run after this
                        // callback returns rather than inside it.
                        mainActivityContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyEnd(context);
                            }
                        });
                        // Drops the listener so the Animation no longer refers back to this
                        // transition.
                        enterBrowserAnimation.setAnimationListener(null);
                    }

                });

                conversationBrowser.startAnimation(enterBrowserAnimation);
            }
        });
    }

    /**
     * Records the view's current LayoutParams and returns a copy, so play edits only the copy and
     * the original object can be put back untouched. The view's params must be
     * FrameLayout.LayoutParams or the cast throws. GenericLayout params are copied as
     * GenericLayout params, so the callers' casts to that type work when the original was one.
     */
    private ViewGroup.LayoutParams saveParams(View view) {
        if (savedParams == null) {
            savedParams = new ArrayList();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        savedParams.add(new Pair(view, params));
        FrameLayout.LayoutParams resParams;
        if (params instanceof GenericLayout.LayoutParams) {
            resParams = new GenericLayout.LayoutParams(params);
        } else {
            resParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        }
        return resParams;
    }

    @Override
    protected final void notifyEnd(Activity activity) {
        ViewGroup mainActivityContainer = (ViewGroup) activity.findViewById(R.id.main_activity_container);
        mainActivityContainer.clearAnimation();

        // Restores each saved view's original LayoutParams and clears the list, so a later play
        // starts with nothing saved.
        if (savedParams != null) {
            for (Pair<View, LayoutParams> param : savedParams) {
                param.first.setLayoutParams(param.second);
            }
            savedParams.clear();
            savedParams = null;
        }

        ConversationBrowserViewModel conversationBrowserViewModel = (ConversationBrowserViewModel)getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName());
        conversationBrowserViewModel.setShowIndicators(true);
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName())
                .setFiringPropertyChangeEnabled(true);

        super.notifyEnd(activity);
    }
}
