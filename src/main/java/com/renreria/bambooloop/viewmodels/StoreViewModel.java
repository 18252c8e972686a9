/*
 * Tracks which store screen is showing and whether the store overlay is visible, and turns store
 * requests into navigation posts. Messages with what 23 reach StoreMessageHandler, which routes
 * them by arg1 to setStoreState, changeStoreVisibility, handleStylePurchase or styleChanged.
 * Touches on the store button lazily build a StoreSwipeController and feed a gesture manager whose
 * drag end calls toggleStore. The state and originatingState fields record the current screen and,
 * for a detail opened from a gallery, the screen to return to. The store button colour is
 * published as the "storeButtonColor" property, green while the current style is unbought.
 */
package com.renreria.bambooloop.viewmodels;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.animation.StoreSwipeController;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding2.TouchListener;
import com.renreria.bambooloop.config.Configuration2;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.StylePackManager;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.gesture.BasicGestureHandler;
import com.renreria.bambooloop.gesture.BasicGestureListenerAdapter;
import com.renreria.bambooloop.gesture.GestureManager;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.resources.AnimationFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class StoreViewModel extends LoopViewModel {
    private static final String TAG = StoreViewModel.class.getSimpleName();

    LoopHost context;

    StylePackManager stylePackManager;
    boolean isStoreVisible = false;

    StoreSwipeController dragAnimationHelper;

    /**
     * Stays -1 until the first setStoreState; afterwards it holds one of the R.id.store_* screen
     * ids, which the switches in this class compare against.
     */
    int state = -1;
    /**
     * Set only when entering store_detail_from_gallery and -1 otherwise; toggleStore and
     * handleStylePurchase restore state from it, and the touch handler uses it to pick the main
     * view.
     */
    int originatingState = -1;
    /**
     * Written by handleStylePurchase, possibly with null, and consumed by changeStoreVisibility
     * when the store is hidden, so the style refresh runs once per purchase.
     */
    private String lastPurchasedStyle;
    private LoopContextHandler messageHandler;

    public StoreViewModel(LoopHost context) {
        super(context);
        this.context = context;
        this.lastPurchasedStyle = null;
        this.stylePackManager = context.getStylePackManager();

        // With the store disabled no handler exists, so what-23 store messages are not acted on by
        // this view model.
        if (!Configuration2.getInstance().storeDisabled) {
            messageHandler = new StoreMessageHandler(this);
            // Subscribes to the same what value that generateMessage and
            // createrSelectedStyleCommitRequest stamp on their messages.
            messageHandler.addSubscription(23);
        }
    }

    //region screen building

    public static Message generateMessage(int action) {
        // A null subject leaves packId null in the handler.
        return generateMessage(action, null);
    }

    /**
     * arg1 carries the action matched by the handler's switch; obj must be a String or null
     * because the handler casts it.
     */
    public static Message generateMessage(int action, String subject) {
        Message msg = new Message();
        msg.what = 23;
        msg.arg1 = action;
        msg.obj = subject;
        return msg;
    }

    /**
     * Sets the store state, this reflects the current screen contents
     */
    final void setStoreState(int newState, String packId) {
        // Navigation is posted only for certain transitions: the more-view gallery posts 304 only
        // when coming from no state or the unpurchased detail, entering the unpurchased detail
        // again posts nothing, and the detail from gallery always posts 301 with the pack id in
        // the bundle.
        switch (newState) {
            case R.id.store_gallery_from_more_view:
                if (state == -1 || state == R.id.store_detail_unpurchased) {
                    postNavigationMessage(context, 304);
                }
                break;
            case R.id.store_gallery_from_style_lib:
                if (state == -1 || state == R.id.store_detail_unpurchased || state == R.id.store_detail_from_gallery) {
                    postNavigationMessage(context, 304);
                }
                break;
            case R.id.store_detail_unpurchased:
                if (state != R.id.store_detail_unpurchased) {
                    Bundle arg = new Bundle();
                    arg.putString("com.renreria.bambooloop.store.pack.id", packId);
                    postNavigationMessage(context, 303, arg);
                }
                break;
            case R.id.store_detail_from_gallery:
                Bundle arg = new Bundle();
                arg.putString("com.renreria.bambooloop.store.pack.id", packId);
                postNavigationMessage(context, 301, arg);

                break;
        }
        // Must run before state is overwritten. Example: state store_gallery_from_style_lib and
        // newState store_detail_from_gallery gives originatingState store_gallery_from_style_lib;
        // any other new state clears it to -1.
        if (newState == R.id.store_detail_from_gallery) {
            originatingState = state;
        } else {
            originatingState = -1;
        }
        state = newState;
        // Recomputes the button colour from the new state via getStoreButtonColor.
        setStoreBtnColor();
    }

    //endregion

    private GestureManager gestureManager;

    /**
     * Built once. Its drag callbacks use dragAnimationHelper without a null check; the store
     * button touch handler creates that helper before forwarding each event here.
     */
    final GestureManager getGestureManager() {
        if (gestureManager == null) {
            gestureManager = new GestureManager(context.asContext());
            BasicGestureHandler.Config config = new BasicGestureHandler.Config();
            // Double taps are not tracked, so only the drag callbacks below react.
            config.setTrackDoubleTap(false);

            BasicGestureHandler handler = new BasicGestureHandler(1, config);
            gestureManager.registerTouchInteractionListener(handler);
            gestureManager.registerGestureListener(BasicGestureHandler.class,
                    new BasicGestureListenerAdapter() {
                        @Override
                        public boolean onDragStart(BasicGestureHandler gestureHandler) {
                            dragAnimationHelper.enableControls();
                            // A visible store starts a right swipe from the current raw x. A
                            // hidden store starts a left swipe only while the stroke recorder is
                            // connected; returning false rejects the drag.
                            if (isStoreVisible) {
                                dragAnimationHelper.beginRightSwipe(gestureHandler.getCurrentRawX());
                            } else {
                                if (context.getStrokeRecorder().isConnected()) {
                                    dragAnimationHelper.beginLeftSwipe(gestureHandler.getCurrentRawX());
                                } else {
                                    return false;
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onDrag(BasicGestureHandler gestureHandler) {
                            dragAnimationHelper.updateSwipe(gestureHandler.getCurrentRawX());
                            return true;
                        }

                        @Override
                        public boolean onDragEnd(BasicGestureHandler gestureHandler) {
                            dragAnimationHelper.disableControls();
                            // Every finished drag toggles the store, whatever distance was
                            // dragged.
                            toggleStore();
                            return true;

                        }
                    });
        }

        return gestureManager;
    }

    /**
     * Returns 0 for every state except the unpurchased detail.
     */
    public int getStoreButtonColor() {
        int color = 0;
        if (state == R.id.store_detail_unpurchased) {
            color = context.asContext().getResources().getColor(R.color.green);
        }
        return color;
    }

    public final TouchListener getOnStoreButtonTouchHandler() {
        return new TouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                View loopRoot = v.getRootView();
                View storeView = loopRoot.findViewById(R.id.store_overlay);
                // Example: a detail opened from the more-view gallery has state
                // store_detail_from_gallery and originatingState store_gallery_from_more_view, so
                // the main view is activity_fragment_container.
                int drawerState = originatingState != -1 ? originatingState : state;
                View mainView;
                switch (drawerState) {
                    case R.id.store_gallery_from_more_view:
                        mainView = loopRoot.findViewById(R.id.activity_fragment_container);
                        break;
                    default:
                        mainView = loopRoot.findViewById(R.id.creation_mode_style_library);
                        break;
                }
                // The controller is created on the first touch with the store width dimension;
                // later touches only swap its overlay view, because the main view depends on the
                // current state.
                if (dragAnimationHelper == null) {
                    AnimationFactory factory = (AnimationFactory) context.asContext().getSystemService("loop_app_resources");
                    dragAnimationHelper = new StoreSwipeController(storeView, mainView, factory.getDimen(R.id.dimen_store_view_width));
                } else {
                    dragAnimationHelper.setOverlayView(mainView);
                }
                return getGestureManager().onTouchEvent(e);
            }
        };
    }

    /**
     * Builds the same message as generateMessage(R.id.store_style_commit, styleId), which the
     * handler routes to styleChanged.
     */
    public static Message createrSelectedStyleCommitRequest(String styleId) {
        Message msg = new Message();
        msg.what = 23;
        msg.arg1 = R.id.store_style_commit;
        msg.obj = styleId;
        return msg;
    }

    public View.OnKeyListener getOnStoreKeyPressHandler() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                // While the store is visible, back is consumed on both down and up, but it acts
                // only on up, so one press acts once.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isStoreVisible) {
                    keyHandled = true;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (v.findViewById(R.id.store_details_fragment) != null) {
                            // A null pack id skips the style update in handleStylePurchase and
                            // just leaves the detail screen.
                            handleStylePurchase(null);
                        } else if (v.findViewById(R.id.store_gallery_fragment) != null) {
                            toggleStore();
                        }
                    }
                }
                return keyHandled;
            }
        };
    }

    public Consumer<View> getOnStoreOverlayShownHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                updateStoreStyle();
            }
        };
    }

    public Consumer<View> getOnStoreOverlayHiddenHandler() {
        return new Consumer<View>() {

            @Override
            public void call(View view) {
                // Detaches the listener so style changes no longer recolour the button while the
                // store is hidden.
                if (context.getDataModel().getCurrentMessage() != null) {
                    context.getDataModel().getCurrentMessage().setStyleChangedListener(null);
                }
            }
        };
    }

    public Consumer<View> getOnStoreButtonClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                // Opening needs a connected stroke recorder, otherwise an alert is shown; closing
                // is always allowed.
                if (!isStoreVisible && !context.getStrokeRecorder().isConnected()) {
                    showStoreDisabledMessage();
                } else {
                    toggleStore();
                }
            }
        };
    }

    public Consumer<View> getOnStoreOutClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                if (isStoreVisible) {
                    toggleStore();
                }
            }
        };
    }

    /**
     * Only posts navigation; isStoreVisible changes later through store_state_visible or
     * store_state_hidden messages handled by changeStoreVisibility.
     */
    final void toggleStore() {
        if (isStoreVisible) {
            switch (state) {
                case R.id.store_gallery_from_more_view:
                    postNavigationMessage(context, 64);
                    break;
                case R.id.store_gallery_from_style_lib:
                    postNavigationMessage(context, 62, true);
                    break;
                case R.id.store_detail_from_gallery:
                    // State returns to the originating gallery, and the navigation code is 64 when
                    // that gallery was opened from the more view, otherwise 62.
                    state = originatingState;
                    int mode = originatingState == R.id.store_gallery_from_more_view ? 64 : 62;
                    postNavigationMessage(context, mode, true);
                    break;
                case R.id.store_detail_unpurchased:
                    postNavigationMessage(context, 62, false);
                    break;
            }
        } else {
            // A hidden store whose state is store_detail_from_gallery or -1 matches no case and
            // posts nothing.
            switch (state) {
                case R.id.store_gallery_from_more_view:
                    postNavigationMessage(context, 63);
                    break;
                case R.id.store_gallery_from_style_lib:
                    postNavigationMessage(context, 61);
                    break;
                case R.id.store_detail_unpurchased:
                    Analytics.logEvent("StylePackDetailViewOpened");
                    postNavigationMessage(context, 61);
                    break;
            }
        }
    }

    @Override
    public void dispose() {
        // Clears the references and disposes the swipe controller.
        context = null;
        stylePackManager = null;
        messageHandler = null;
        if (dragAnimationHelper != null) {
            dragAnimationHelper.dispose();
            dragAnimationHelper = null;
        }
    }

    /**
     * Holds the view model weakly so pending messages do not keep it alive; messages arriving
     * after it is collected are dropped.
     */
    static class StoreMessageHandler extends LoopContextHandler {
        private WeakReference<StoreViewModel> viewModelReference;

        public StoreMessageHandler(StoreViewModel viewModel) {
            super(viewModel.context);
            viewModelReference = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessageInContext(LoopHost context, Message message) {
            StoreViewModel viewModel = viewModelReference.get();
            if (viewModel != null) {
                String packId = null;
                // obj is cast to String, so a non-String obj throws ClassCastException here.
                if (message.obj != null) {
                    packId = (String) message.obj;
                }
                // Messages with any other what value, or an arg1 not listed, are ignored.
                switch (message.what) {
                    case 23:
                        switch (message.arg1) {
                            case R.id.store_gallery_from_more_view:
                            case R.id.store_gallery_from_style_lib:
                            case R.id.store_detail_unpurchased:
                            case R.id.store_detail_from_gallery:
                                viewModel.setStoreState(message.arg1, packId);
                                break;
                            case R.id.store_state_visible:
                            case R.id.store_state_hidden:
                                viewModel.changeStoreVisibility(message.arg1);
                                break;
                            case R.id.store_style_purchased:
                                viewModel.handleStylePurchase(packId);
                                break;
                            case R.id.store_style_commit:
                                viewModel.styleChanged(packId);
                                break;
                        }
                        break;
                }
            }
        }
    }

    //region store interaction
    final void changeStoreVisibility(int visibility) {
        switch (visibility) {
            case R.id.store_state_visible:
                isStoreVisible = true;
                break;
            case R.id.store_state_hidden:
                isStoreVisible = false;
                // A purchase made while the store was open re-syncs the button and state with the
                // current style once the store is hidden.
                if (lastPurchasedStyle != null) {
                    updateStoreStyle();
                    lastPurchasedStyle = null;
                }
                break;
        }
    }

    /**
     * Example: after a detail was opened from the style-library gallery, buying with a pack id
     * sets the message to the pack's first style under the manager's comparator, state returns to
     * store_gallery_from_style_lib, originatingState becomes -1, and 302 is posted.
     */
    final void handleStylePurchase(String packId) {
        lastPurchasedStyle = packId;
        switch (state) {
            case R.id.store_detail_unpurchased:
                // In the unpurchased detail only navigation is posted; lastPurchasedStyle stays
                // set until the store is hidden.
                postNavigationMessage(context, 62, false);
                break;
            default:
                if (context.getDataModel().getCurrentMessage() != null && packId != null) {
                    // The pack's style list is sorted in place; a pack with no styles makes get(0)
                    // throw IndexOutOfBoundsException.
                    ArrayList<Style> styles = stylePackManager.getStylePack(packId).getStyles();
                    Collections.sort(styles, stylePackManager.getStylesComparator());
                    String styleId = styles.get(0).getId();

                    context.getDataModel().getCurrentMessage().setStyleId(styleId);
                    // The snapshot is cleared after the style id changes.
                    context.getDataModel().getCurrentMessage().setSnapshot(null);
                }
                // When originatingState is -1, state becomes -1 too.
                state = originatingState;
                originatingState = -1;
                postNavigationMessage(context, 302);
                break;
        }
    }
    //endregion

    //region styleLibrary interaction
    final void styleChanged(String styleId) {
        // An unbought style leads to the unpurchased detail for its owning pack; a bought one
        // leads to the style-library gallery.
        Style style = stylePackManager.getStyle(styleId);
        if (!stylePackManager.isStyleBought(style)) {
            setStoreState(R.id.store_detail_unpurchased, stylePackManager.getStylePack(style).getId());
        } else {
            setStoreState(R.id.store_gallery_from_style_lib, null);
        }
    }
    //endregion

    //region objects configuration
    private BiConsumer<String, String> styleChangedListener = new BiConsumer<String, String>() {
        @Override
        public void call(String oldId, String newId) {
            Style style = stylePackManager.getStyle(newId);
            if (!stylePackManager.isStyleBought(style)) {
                setStoreBtnColor(context.asContext().getResources().getColor(R.color.green));
            } else {
                setStoreBtnColor(0);
            }
        }
    };

    /**
     * Does nothing without a current message; otherwise it registers the listener and syncs state
     * with the current style at once.
     */
    final void updateStoreStyle() {
        if (context.getDataModel().getCurrentMessage() != null) {
            context.getDataModel().getCurrentMessage().setStyleChangedListener(styleChangedListener);
            styleChanged(context.getDataModel().getCurrentMessage().getStyleId());
        }
    }

    private void setStoreBtnColor() {
        // Both overloads publish "storeButtonColor" with -1 as the old value; this one derives the
        // colour from state.
        firePropertyChange("storeButtonColor", -1, getStoreButtonColor());
    }

    final void setStoreBtnColor(int color) {
        firePropertyChange("storeButtonColor", -1, color);
    }
    //endregion

    final void showStoreDisabledMessage() {
        // Joins the two error strings with a blank line between them.
        String message = context.asContext().getResources().getString(R.string.notifications_error_no_connection) + "\n\n" + context.asContext().getResources().getString(R.string.store_error_no_connection);

        Message msg = DialogHandler.createTextAlertMessage(-1, R.string.alert_cancel_label, null, message, R.id.store_data_not_initialized_message, -1);

        // The alert is shown by dispatching the built message through the host's dispatcher.
        context.getDispatcher().dispatchMessage(msg);
    }
}
