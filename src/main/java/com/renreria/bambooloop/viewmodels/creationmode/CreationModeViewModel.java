/*
 * Drives creation mode: the camera screen, the writing area and the style library, exposing
 * bindable properties and event handlers for their views. Changes in the writing tools model are
 * copied into the writing engine through an observer registered in the constructor. Most user
 * actions become dispatcher messages built by postCreationModeRequest, while a weakly held handler
 * receives the interaction timeout (35) and zoom indicator updates (19). The camera overlay bitmap
 * is acquired from and released to a reference-counting bitmap manager, and dispose returns it and
 * drops the host reference, so nothing that uses appContext may run after dispose.
 */
package com.renreria.bambooloop.viewmodels.creationmode;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.binding.BindingManager;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding2.TouchListener;
import com.renreria.bambooloop.creation.CameraController;
import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.WritingToolsModel;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.LoopViewModel;
import com.renreria.bambooloop.writing.core.WritingEngine;

import java.lang.ref.WeakReference;

/**
 * The deprecation warnings come from the android.hardware.Camera API used for the picture
 * callback.
 */
@SuppressWarnings("deprecation")
public class CreationModeViewModel extends LoopViewModel implements LoopModelObserver {

    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;
    private static final String TAG = CreationModeViewModel.class.getSimpleName();
    private static final long serialVersionUID = 174356529449955685L;

    /**
     * Set in the constructor before the message handler is created, because the handler's
     * constructor reads this field; cleared in dispose.
     */
    LoopHost appContext;
    CreationModeMessageHandler msgHandler;
    PictureHandler pictureProvider;

    /**
     * Holds at most one bitmap acquired from the bitmap manager; each replacement and dispose
     * release it first, so only one acquire is outstanding at a time.
     */
    BitmapDrawable cameraOverlay;
    private CameraPictureCallback pictureCallback;
    private boolean cameraPreviewControlsEnabled;
    /**
     * Starts as the default camera and advances through the picture provider when the user
     * switches cameras; it is pushed into the picture callback before each capture.
     */
    int cameraId;
    private ColorFilter cameraOverlayColorFilter;

    public CreationModeViewModel(LoopHost loopContext) {

        super(loopContext);
        this.appContext = loopContext;
        appContext.getDataModel().registerObserver(this);
        getWritingToolsModel().registerObserver(toolsModelObserver);

        msgHandler = new CreationModeMessageHandler(this);
        // Subscribes to message 19 so that messages built by updateZoomIndicatorMsg reach
        // handleMessageInContext.
        msgHandler.addSubscription(19);
        pictureProvider = (PictureHandler) loopContext.asContext().getSystemService("loop_picture_provider");
        cameraId = CameraController.getDefaultCameraId();

        // creates the color filter for the camera overlay image
        cameraOverlayColorFilter = new PorterDuffColorFilter(appContext.asContext().getResources().getColor(R.color.cm_camera_overlay_filter), PorterDuff.Mode.MULTIPLY);
    }

    private LoopModelObserver toolsModelObserver = new LoopModelObserver() {
        @Override
        public void onModelChanged(LoopModelObservable sender) {

            getVectoringEngine().setTool(getWritingToolsModel().getSelectedTool());
            getVectoringEngine().setColor(getWritingToolsModel().getSelectedToolColor());
            getVectoringEngine().applyBrush();
        }
    };

    /**
     * Static, holding only a weak reference, so queued or delayed messages such as the 500 ms
     * timeout do not keep the view model alive.
     */
    private static class CreationModeMessageHandler extends LoopContextHandler {

        private WeakReference<CreationModeViewModel> viewModelReference;

        CreationModeMessageHandler(CreationModeViewModel viewModel) {
            super(viewModel.appContext);
            viewModelReference = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessageInContext(LoopHost loopContext, Message msg) {

            CreationModeViewModel viewModel = viewModelReference.get();

            // The view model may already have been collected while a message was still queued;
            // such messages are ignored.
            if (viewModel == null) {
                return;
            }

            switch (msg.what) {

                // Message for the timeout for reenabling the user interaction during transitions.
                case 35:
                    viewModel.toggleInteractionMode(true);
                    break;

                case 19:
                    // show zoom indicator only during the first zoom
                    viewModel.showZoomIndicator = msg.getData().getBoolean(SHOW_ZOOM_INDICATOR);
                    break;

                default:
                    break;
            }
        }
    }

    private void bindWritingTools(WritingToolsModel newValue) {
        newValue.registerObserver(toolsModelObserver);
    }

    final WritingToolsModel getWritingToolsModel() {
        return appContext.getDataModel().getWritingToolsModel();
    }

    final WritingEngine getVectoringEngine() {
        return appContext.getWritingEngine();
    }

    private BindingManager getBindingManager() {
        return (BindingManager) appContext.asContext().getSystemService("loop_app_binding_man");
    }

    @Override
    public void postNavigationMessage(LoopHost loopContext, int sourceStateId) {

        // Only navigation from states 31 and 32 goes through the thumbnail path; every other
        // source state is handled by the inherited implementation.
        if (sourceStateId != 31 && sourceStateId != 32) {
            super.postNavigationMessage(loopContext, sourceStateId);
        }
        else {

            // disable touch interaction and enable it later, after the transition message is received
            this.toggleInteractionMode(false);

            // Navigation waits until the current message's thumbnail has loaded, and the inherited
            // request receives the bitmap once the pending timeout has been removed.
            loopContext.getMessageTaskRunner().loadThumbnail(loopContext.getDataModel().getCurrentMessage(), new BitmapNavigationRequest(loopContext, sourceStateId) {

                @Override
                public void call(Bitmap result) {

                    // removes the timeout message for reenabling the user interaction
                    msgHandler.removeMessages(35);

                    super.call(result);
                }
            });
        }
    }

    /**
     * Passing false queues message 35 for 500 ms later and dispatches finish message 101 only if
     * that message was queued, so interaction is never turned off without a pending re-enable.
     * When 35 arrives, the handler calls this method with true, which dispatches 102.
     */
    final void toggleInteractionMode(boolean allowUserInteraction) {

        if (allowUserInteraction) {
            appContext.getDispatcher().dispatchMessage(TransitionController.createFinishMessage(appContext.asContext(), 102));
        }
        else {
            // the timeout message re-enables the user interaction later
            if (msgHandler.sendEmptyMessageDelayed(35, 500L)) {
                appContext.getDispatcher().dispatchMessage(TransitionController.createFinishMessage(appContext.asContext(), 101));
            }
        }
    }

    public CameraController getCameraController() {
        return pictureProvider.getCamera();
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * With no current message, the existing overlay is returned unchanged. Otherwise the style's
     * overlay resource decides: the old bitmap is released, then a new one is acquired and tinted
     * with the multiply filter, or the overlay becomes null when the style has none.
     */
    public Drawable getCameraOverlay() {

        if (appContext.getDataModel().getCurrentMessage() != null) {

            int overlayImageId = appContext.getStylePackManager().getStyle(appContext.getDataModel().getCurrentMessage().getStyleId()).getOverlayImage();

            if (overlayImageId != Style.NO_RESOURCE) {

                if (cameraOverlay != null) {
                    getBitmapManager().release(cameraOverlay.getBitmap());
                    cameraOverlay = null;
                }

                cameraOverlay = new BitmapDrawable(appContext.asContext().getResources(), getBitmapManager()
                        .acquire(appContext.getStylePackManager().loadBitmap(appContext.asContext().getResources(), overlayImageId, 2)));
                cameraOverlay.setColorFilter(cameraOverlayColorFilter);
            }
            else {
                if (cameraOverlay != null) {
                    getBitmapManager().release(cameraOverlay.getBitmap());
                }
                cameraOverlay = null;
            }
        }

        return cameraOverlay;
    }

    public boolean getCameraPreviewControlsEnabled() {
        return cameraPreviewControlsEnabled;
    }

    /**
     * The old value is reported as the negation of the new one, so listeners are notified on every
     * call, even when the value did not change.
     */
    final void setCameraPreviewControlsEnabled(boolean value) {
        cameraPreviewControlsEnabled = value;
        firePropertyChange("cameraPreviewControlsEnabled", !cameraPreviewControlsEnabled, cameraPreviewControlsEnabled);
    }

    private BitmapRefCounter getBitmapManager() {
        return (BitmapRefCounter) appContext.asContext().getSystemService("loop_bitmap_man");
    }

    /**
     * Gets the value for the camera switch button visibility.
     *
     * @return View.VISIBLE if both camera checks pass, View.GONE otherwise
     */
    public int getSwitchCameraButtonVisibility() {
        // Both checks must pass, so a device without a front camera never shows the switch button.
        return pictureProvider.hasFrontCamera() && pictureProvider.hasCamera() ? View.VISIBLE : View.GONE;
    }

    // *************************************************************************
    // command handlers
    // *************************************************************************

    public Consumer<View> getOnTakePhotoHandler() {

        return new Consumer<View>() {

            @Override
            public void call(View result) {//result is the view that fired the event.

                // Controls are turned off before capture; within this class only the camera switch
                // and view-shown handlers turn them back on.
                setCameraPreviewControlsEnabled(false);
                pictureProvider.takePicture(getPictureCallback());
            }
        };
    }

    /**
     * The sending screen's send button: saves the current message and sends it.
     */
    public Consumer<View> getOnSendButtonClickHandler() {

        return new Consumer<View>() {

            @Override
            public void call(View result) {
                postCreationModeRequest(R.id.creation_mode_save_and_send_message, result, null);
            }
        };
    }

    public Consumer<View> getOnChangeCameraHandler() {

        return new Consumer<View>() {

            @Override
            public void call(View result) {//result is the view that fired the event.

                // Disabling, switching and re-enabling all happen synchronously in this call, so
                // bound views see a false-then-true pair around the cameraId change.
                setCameraPreviewControlsEnabled(false);
                int oldId = cameraId;
                cameraId = pictureProvider.getNextCameraId();
                firePropertyChange("cameraId", oldId, cameraId);
                setCameraPreviewControlsEnabled(true);
            }
        };
    }

    public Consumer<View> getOnPhotoTakingViewShownHandler() {

        return new Consumer<View>() {

            @Override
            public void call(View result) {

                setCameraPreviewControlsEnabled(true);

                // The old overlay is captured before getCameraOverlay replaces or releases it, so
                // the change event carries both the previous and the new drawable.
                if (appContext.getDataModel().getCurrentMessage() != null) {
                    BitmapDrawable oldCameraOverlay = cameraOverlay;
                    Drawable newCameraOverlay = getCameraOverlay();//for the correct initialization
                    firePropertyChange("cameraOverlay", oldCameraOverlay, newCameraOverlay);
                }
            }
        };
    }

    /**
     * The callback is built once and then reused, and later calls only update its camera id. The
     * border ratio is the card's spare width as a fraction of the card width: with a card width of
     * 100 and an image width of 80, it is (100 - 80) / 100 = 0.2. The cast applies to the
     * difference, so the division is done in floating point.
     */
    final Camera.PictureCallback getPictureCallback() {

        if (pictureCallback == null) {

            AnimationFactory resources = (AnimationFactory) appContext.asContext().getSystemService("loop_app_resources");

            int width = appContext.asContext().getResources().getInteger(R.integer.cropped_image_width);
            int height = appContext.asContext().getResources().getInteger(R.integer.cropped_image_height);
            float aspectBorderRation = (float) (resources.getDimen(R.id.dimen_cm_card_width) - resources.getDimen(R.id.dimen_cm_image_width)) / resources.getDimen(R.id.dimen_cm_card_width);

            pictureCallback = new CameraPictureCallback(appContext, width, height, aspectBorderRation, cameraId);
        }
        else {
            pictureCallback.setCameraId(cameraId);
        }

        return pictureCallback;
    }

    public View.OnKeyListener getOnWritingModeKeyPressHandler() {
        return new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back and menu keys are consumed on both down and up, but only ACTION_UP triggers
                // an action; every other key is left to the view.
                boolean handled = true;

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        postCreationModeRequest(R.id.creation_mode_writing_back_button_action, null, null);
                        // Navigating from state 32 takes the thumbnail path in
                        // postNavigationMessage, which also blocks interaction until the
                        // transition finishes.
                        postNavigationMessage(appContext, 32);
                    }

                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        Bundle bundle = new Bundle();
                        // The key's down time is passed along under a resource-defined key so that
                        // the receiver can relate the request to the original press.
                        bundle.putLong(appContext.asContext().getResources().getString(R.string.contextMenuCreationModeTouchDownKey), event.getDownTime());
                        postCreationModeRequest(R.id.creation_mode_writing_menu_button_action, v, bundle);
                    }
                }
                else {
                    handled = false;
                }

                return handled;
            }
        };
    }

    public View.OnKeyListener getOnPhotoTakingKeyPressHandler() {
        return new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = true;

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Requires a current message, since its snapshot is read without a null
                        // check.
                        Message transition = TransitionController.createTransitionMessage(21, appContext.asContext(), appContext.getDataModel().getCurrentMessage().getSnapshot());
                        appContext.getDispatcher().dispatchMessage(transition);
                    }
                }
                else {
                    handled = false;
                }

                return handled;
            }
        };
    }

    public View.OnKeyListener getOnStyleLibraryKeyPressHandler() {
        return new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = true;

                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Bundle bundle = new Bundle();
                        bundle.putLong(appContext.asContext().getResources().getString(R.string.contextMenuCreationModeTouchDownKey), event.getDownTime());
                        postCreationModeRequest(R.id.creation_mode_style_lib_back_button_action, v, bundle);
                    }
                }
                else {
                    handled = false;
                }

                return handled;
            }
        };
    }

    /**
     * The data model notifies this view model, but those notifications trigger no action.
     */
    @Override
    public void onModelChanged(LoopModelObservable sender) {
    }

    // *************************************************************************
    // events
    // *************************************************************************

    public Consumer<View> getOnQuitFromPhotoClickHandler() {

        return new Consumer<View>() {

            @Override
            public void call(View param) {

                setCameraPreviewControlsEnabled(false);

                // Unlike the back key handler, this path tolerates a missing current message and
                // then navigates with a null snapshot.
                Bitmap snapshot = null;

                if (appContext.getDataModel().getCurrentMessage() != null) {
                    snapshot = appContext.getDataModel().getCurrentMessage().getSnapshot();
                }

                postNavigationMessage(appContext, 21, snapshot);
            }
        };
    }

    /**
     * True until creation mode is first shown; a message 19 can set it again so that the indicator
     * appears on the next show.
     */
    boolean showZoomIndicator = true;
    public static final String SHOW_ZOOM_INDICATOR = "CreationMode show zoom indicator";

    /**
     * The only producer of message 19 in this class; the handler subscribed in the constructor
     * stores its boolean in showZoomIndicator.
     */
    public static Message updateZoomIndicatorMsg(boolean show) {
        Message msg = new Message();
        msg.what = 19;

        Bundle b = new Bundle();
        b.putBoolean(SHOW_ZOOM_INDICATOR, show);
        msg.setData(b);

        return msg;
    }

    private int zoomIndicatorVisibility = View.GONE;

    public void setZoomIndicatorVisibility(int value) {
        zoomIndicatorVisibility = value;
        // Passing -1 as the old value means the change is always reported, because -1 is not a
        // View visibility constant.
        firePropertyChange("zoomIndicatorVisibility", -1, value);
    }

    public int getZoomIndicatorVisibility() {
        return zoomIndicatorVisibility;
    }

    private float zoomIndicatorAlpha = 1;

    /**
     * ObjectAnimator drives this setter by the property name zoomIndicatorAlpha. The event is
     * fired before the field is updated so that the old value is still available, and an alpha of
     * exactly 0 hides the indicator with GONE.
     */
    public void setZoomIndicatorAlpha(float value) {
        firePropertyChange("zoomIndicatorAlpha", Float.valueOf(this.zoomIndicatorAlpha), Float.valueOf(value));
        zoomIndicatorAlpha = value;

        if (zoomIndicatorAlpha == 0) {
            setZoomIndicatorVisibility(View.GONE);
        }
    }

    public float getZoomIndicatorAlpha() {
        return zoomIndicatorAlpha;
    }

    public Consumer<View> getOnCreationModeShownHandler() {
        return new Consumer<View>() {

            @Override
            public void call(View param) {

                // Zoom is set each time the screen is shown, while the indicator appears only on
                // the first show.
                getWritingToolsModel().setZoomed(true);

                //Zoom indicator
                if (showZoomIndicator) {

                    showZoomIndicator = false;
                    setZoomIndicatorVisibility(View.VISIBLE);
                    setZoomIndicatorAlpha(1);

                    // The Handler is bound to the calling thread's Looper, so after 1.5 seconds
                    // the 400 ms fade from 1 to 0 starts on that thread and ends with the
                    // indicator GONE.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ObjectAnimator anim = ObjectAnimator.ofFloat(CreationModeViewModel.this, "zoomIndicatorAlpha", 1, 0);
                            anim.setDuration(400L);
                            anim.setInterpolator(new AccelerateDecelerateInterpolator());
                            anim.start();
                        }
                    }, 1500L);
                }
                // Requires a current message, and runs on every show whether or not the indicator
                // was displayed.
                appContext.getDataModel().getCurrentMessage().removeFlag(com.renreria.bambooloop.data.Message.FLAG_SERVER_HAS_WRITING);
            }
        };
    }

    public final TouchListener getWritingAreaTouchInterceptor() {

        // Each returned listener keeps its own rectangle and down time, so separate views do not
        // share gesture state.
        return new TouchListener() {

            private Rect writingAreaRect = new Rect();
            private long interactionDownTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    v.findViewById(R.id.openGlView).getGlobalVisibleRect(writingAreaRect);

                    // A press inside the writing view disables the buttons for the whole stroke;
                    // recording its down time ties the later up or cancel event to this same
                    // gesture.
                    if (writingAreaRect.contains((int) event.getX(), (int) event.getY())) {//remember down time
                        interactionDownTime = event.getDownTime();

                        Bundle extraData = new Bundle();
                        extraData.putBoolean(appContext.asContext().getResources().getString(R.string.creationModeButtonInteractionAllowedKey), false);//disable touch events for the buttons
                        postCreationModeRequest(R.id.creation_mode_writing_in_progress_action, null, extraData);
                    }
                    else {
                        interactionDownTime = -1;//invalidate down time so we do not act on the ACTION_UP event
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Only the gesture that started inside the writing area re-enables the
                    // buttons; a down time of -1 never matches a real event.
                    if (interactionDownTime == event.getDownTime()) {

                        Bundle extraData = new Bundle();
                        extraData.putBoolean(appContext.asContext().getResources().getString(R.string.creationModeButtonInteractionAllowedKey), true);//re-enable button interaction
                        postCreationModeRequest(R.id.creation_mode_writing_in_progress_action, null, extraData);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;
                }

                // Always returns false, so the event still reaches the writing view.
                return false;
            }
        };
    }
    
    /**
     * Message 12 carries the action id in arg1, the originating view or null in obj, and an
     * optional bundle; the dispatcher routes it from there.
     */
    final void postCreationModeRequest(int actionId, Object originCommandHandler, Bundle extraData) {
        Message msg = new Message();
        msg.what = 12;
        msg.arg1 = actionId;
        msg.obj = originCommandHandler;
        msg.setData(extraData);
        appContext.getDispatcher().dispatchMessage(msg);
    }

    @Override
    public void dispose() {

        // Releases the single outstanding overlay acquire before the reference is dropped; the
        // picture callback is disposed only if it was ever created.
        if (cameraOverlay != null) {
            getBitmapManager().release(cameraOverlay.getBitmap());
        }
        appContext = null;
        cameraOverlay = null;
        msgHandler = null;

        if (pictureCallback != null) {
            pictureCallback.dispose();
            pictureCallback = null;
        }
    }
}
