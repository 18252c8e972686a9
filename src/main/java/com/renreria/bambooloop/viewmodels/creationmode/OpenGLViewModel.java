/*
 * Drives the creation-mode drawing surface by turning long-press-and-drag gestures into undo and
 * redo steps on the writing engine, and pinch and pan gestures into a viewport rectangle passed to
 * the engine's zoom. It also dispatches a message when the stylus end in use does not match the
 * chosen tool. The gesture listeners, the snap animation and the tools-model observer share
 * viewRect, currentZoom and the undo counters, changing them before calling zoom or the setUndo*
 * setters that fire property changes. The stroke observer queues a short tolerance message on
 * timeoutHandler, and the long-press, scale and pan start callbacks refuse to begin while one is
 * queued. Toolbar undo, zoom reset and tool selection arrive through WritingToolsModelObserver,
 * and dispose clears the host and pending callbacks so later notifications do nothing.
 */
package com.renreria.bambooloop.viewmodels.creationmode;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.data.WritingToolsModel;
import com.renreria.bambooloop.gesture.BasicGestureHandler;
import com.renreria.bambooloop.gesture.BasicGestureListenerAdapter;
import com.renreria.bambooloop.gesture.GestureListener;
import com.renreria.bambooloop.gesture.PanGestureHandler;
import com.renreria.bambooloop.gesture.ScaleGestureHandler;
import com.renreria.bambooloop.gesture.StylusGestureHandler;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.LoopViewModel;
import com.renreria.bambooloop.writing.core.PenColor;
import com.renreria.bambooloop.writing.core.ToolType;

import java.util.ArrayList;

/**
 * Main OpenGL view model. Holds all opengl creation mode relates logic.
 *
 */
public class OpenGLViewModel extends LoopViewModel {
    private static final long serialVersionUID = 1L;

    private static final String TAG = OpenGLViewModel.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Maximum zoom level.
     */
    private static final float MAX_ZOOM = 3f;

    /**
     * At MIN_ZOOM the view rectangle matches originalRect; changeZoom compares currentZoom with it
     * exactly to stop further zoom-out, and onPanStart refuses to pan while at it.
     */
    private static final float MIN_ZOOM = 1f;

    /**
     * Span change, as a fraction of the card width, that covers the whole zoom range.
     */
    private static final float MAX_ZOOM_DISTANCE = 0.5f;

    /**
     * Currently selected writing tool.
     */
    ToolType activeTool;

    /**
     * Host used for resources, the writing engine and the dispatcher; dispose sets it to null, and
     * WritingToolsModelObserver then returns early.
     */
    LoopHost appContext;

    /**
     * Source of the selected tool and of the undo, zoom and new-stroke flags; the constructor
     * registers writingToolsModelObserver on it.
     */
    WritingToolsModel toolsModel;

    /**
     * Horizontal drag distance in pixels that counts as one undo or redo step in the undo
     * listener's onDrag.
     */
    int undoStepSize;

    /**
     * Zoom change per pixel of pinch span change; onScale multiplies the span delta by it.
     */
    float zoomFactor;

    /**
     * Rectangle  with fixed size used as restriction for view rectangle  . If view rectangle size is equal to restriction rectangle no pan is
     * allowed.
     */
    Rect originalRect;

    /**
     * Rectangle used for view port calculations.
     */
    Rect viewRect;

    /**
     * Current zoom level.
     */
    float currentZoom;

    /**
     * Active pen color which will be used for brush
     */
    private PenColor activeColor;

    /**
     * Handler used for ui refresh for undo progress view
     */
    Handler timeoutHandler = new Handler();

    /**
     * Created lazily by getUndoListener unless setUndoListener assigned one first.
     */
    private GestureListener.BasicGestureListener undoListener;

    /**
     * Milliseconds each tolerance message stays queued after a stroke change.
     */
    private static final long WRITING_TOLERANCE_TIMEOUT = 200;

    /**
     * Only the presence of this message code in the queue matters; the gesture listeners test it
     * with hasMessages.
     */
    private static final int WRITING_TOLERANCE_TIMEOUT_MSG = 1;

    /**
     * Kept as a field so the instance registered with toolsModel stays reachable from this model.
     */
    private WritingToolsModelObserver writingToolsModelObserver;

    /**
     * How much a creation mode card can be "overpanned".
     */
    private static final float CARD_MAX_OVERPAN = 0.2f;

    /**
     * Overpan offset at maximum zoom, scaled in restrain view (in creation mode card pixels)
     */
    private int maxOffset;

    /**
     * Time needed for undo progress bar to be hidden.
     */
    private static final int UNDO_HIDE_DELAY = 800;

    /**
     * Time needed for undo progress bar hide after toolbar click.
     */
    private static final int UNDO_HIDE_DELAY_FROM_MENU = 1200;

    /**
     * Duration of the undo animation.
     */
    private static final int UNDO_ANIMATION_TIME = 250;

    /**
     * Delay before performing undo after the undo progress bar is shown.
     */
    private static final int PERFORM_UNDO_AFTER_SHOW = 250;

    /**
     * Visiblyty of UndoView
     */
    private int undoVisibility = View.GONE;

    /**
     * Progress of UndoView
     */
    private int undoProgress = 0;

    /**
     * Maximum undos progress can hold
     */
    private int undoMax = 0;

    /**
     * Position in the undo history shown on the progress bar; undo and redo keep it within
     * 0..availableSteps, and showUndoProgressBar reloads it from the engine.
     */
    private int currentStep = 9;

    /**
     * Upper bound for currentStep, reloaded from the engine's history size whenever the bar is
     * shown.
     */
    private int availableSteps = 20;

    /**
     * Separate from timeoutHandler so dispose can drop every pending delayed toolbar undo with
     * removeCallbacksAndMessages(null).
     */
    Handler performUndoHandler = new Handler();

    public OpenGLViewModel(final LoopHost appContext) {
        super(appContext);
        this.appContext = appContext;
        this.toolsModel = this.appContext.getDataModel().getWritingToolsModel();

        final AnimationFactory resProvider = (AnimationFactory) this.appContext.asContext().getSystemService("loop_app_resources");
        int maxWritingSteps = this.appContext.getWritingEngine().getNativeEngine().getMaxPoints();
        // Example: card width 1000 and 19 engine max points give 1000 / 20 = 50 px per step, so a
        // drag across the full card width covers maxWritingSteps + 1 steps.
        this.undoStepSize = resProvider.getDimen(R.id.dimen_cm_card_width) / (maxWritingSteps+1);
        // For width 1000 this is 2 / 500 = 0.004 per pixel, so a span change of 500 px (half the
        // card) adds 2.0, exactly the MIN_ZOOM to MAX_ZOOM range.
        this.zoomFactor = 2f / (resProvider.getDimen(R.id.dimen_cm_card_width) * MAX_ZOOM_DISTANCE); //half size
        // Card width times the overpan fraction, divided by MAX_ZOOM because at full zoom the view
        // rect is a third of the card; width 1000 gives 200 / 3 = 66.
        this.maxOffset = (int) (resProvider.getDimen(R.id.dimen_cm_card_width) * CARD_MAX_OVERPAN / MAX_ZOOM);
        this.originalRect = new Rect(0, 0, resProvider.getDimen(R.id.dimen_cm_card_width),
                resProvider.getDimen(R.id.dimen_cm_card_height));
        // viewRect starts as a copy, so pan and zoom edits never alter originalRect, the fixed
        // reference for restraint and snapping.
        this.viewRect = new Rect(originalRect);
        this.currentZoom = MIN_ZOOM;

        writingToolsModelObserver = new WritingToolsModelObserver(this);
        // dispose does not unregister this observer; it only clears appContext so the observer
        // stops acting.
        this.toolsModel.registerObserver(writingToolsModelObserver);
    }

    /**
     * Consumer for moving to creation mode
     */
    public Consumer<View> getOnCreationModeShownHandler() {
        // The returned consumer does nothing with the surface it receives.
        return new Consumer<View>() {
            @Override
            public void call(View creationModeSurface) {
            }
        };
    }

    /*package*/ boolean inZoom = false;

    /**
     * Observes OpenGL scene stroke events
     */
    private LoopModelObserver strokeObserver = new LoopModelObserver() {
        @Override
        public void onModelChanged(LoopModelObservable observable) {
            // gestures are ignored while the tolerance message is pending
            toolsModel.setHasNewStroke(true);
            // Messages already queued are not removed, so rapid strokes stack several, and
            // gestures stay blocked until the last one is delivered 200 ms after the latest
            // change.
            timeoutHandler.sendEmptyMessageDelayed(WRITING_TOLERANCE_TIMEOUT_MSG,
                    WRITING_TOLERANCE_TIMEOUT);
        }
    };

    /**
     * Sets undo container layout visibility.
     */
    public void setUndoVisibility(int undoVisibility) {
        // Notifies only on a real change, so repeated show or hide calls do not re-notify bound
        // views.
        if (undoVisibility != this.undoVisibility) {
            firePropertyChange("undoVisibility", this.undoVisibility, undoVisibility);
            this.undoVisibility = undoVisibility;
        }
    }

    public int getUndoVisibility() {
        return undoVisibility;
    }

    /**
     * Sets undo progressBar progress.
     */
    public void setUndoProgress(int undoProgress) {
        // undo and redo call this on every step, so the bar follows currentStep.
        if (undoProgress != this.undoProgress) {
            firePropertyChange("undoProgress", this.undoProgress, undoProgress);
            this.undoProgress = undoProgress;
        }
    }

    public int getUndoProgress() {
        return undoProgress;
    }

    /**
     * Sets undo progressBar max value.
     */
    public void setUndoMax(int undoMax) {
        // showUndoProgressBar sets this to the engine's history size minus one.
        if (undoMax != this.undoMax) {
            firePropertyChange("undoMax", this.undoMax, undoMax);
            this.undoMax = undoMax;
        }
    }

    public int getUndoMax() {
        return undoMax;
    }

    public PenColor getActiveColor() {
        // Falls back to blue while no color has been assigned.
        if (this.activeColor == null) {
            this.activeColor = PenColor.TOOL_COLOR_BLUE;
        }
        return this.activeColor;
    }

    public ToolType getActiveTool() {
        // Falls back to the pen until WritingToolsModelObserver copies the tools model's selection
        // into activeTool.
        if (this.activeTool == null) {
            this.activeTool = ToolType.TOOL_PEN;
        }
        return this.activeTool;
    }

    public LoopModelObserver getStrokeObserver() {
        return strokeObserver;
    }

    public GestureListener.StylusGestureListener getStylusListener() {
        return new GestureListener.StylusGestureListener() {

                    @Override
                    public boolean onStylusTouchDown(StylusGestureHandler handler) {
                        // Matches when the stylus end does not fit the chosen tool: the eraser end
                        // while pen or marker is selected, or the writing tip while the eraser is
                        // selected. Because && binds tighter than ||, these are two separate
                        // cases.
                        if (handler.getToolType() == MotionEvent.TOOL_TYPE_ERASER
                                && (getActiveTool() == ToolType.TOOL_PEN || getActiveTool() == ToolType.TOOL_MARKER)
                                || handler.getToolType() == MotionEvent.TOOL_TYPE_STYLUS
                                && getActiveTool() == ToolType.TOOL_ERASER) {
                            // The stylus action id travels in arg1 to the host dispatcher.
                            Message msg = new Message();
                            msg.what = 12;
                            msg.arg1 = R.id.creation_mode_writing_stylus_action;
                            appContext.getDispatcher().dispatchMessage(msg);
                        }

                        // Returns false even after dispatching, so the touch is not claimed here.
                        return false;
                    }


                    public void onGestureInterrupted() {
                    }


                    @Override
                    public boolean onTapAndClick(StylusGestureHandler handler) {
                        return false;
                    }
                };
    }

    public void setUndoListener(GestureListener.BasicGestureListener listener) {
        undoListener = listener;
    }

    public GestureListener.BasicGestureListener getUndoListener() {
        if (undoListener == null) {
            undoListener = generateUndoListener();
        }
        return undoListener;
    }

    public GestureListener.BasicGestureListener generateUndoListener() {
        return  new BasicGestureListenerAdapter() {

            // X position in pixels up to which drag movement has already become undo or redo
            // steps; onDragStart sets it.
            private int lastHandledPosition;

            @Override
            public void onTouchStart(BasicGestureHandler handler) {
                // Touching again while the bar is up cancels its pending hide, so the bar stays
                // open for another drag.
                if (getUndoVisibility() == View.VISIBLE) {
                    timeoutHandler.removeCallbacks(hideUndoProgressBar);
                }
            }

            @Override
            public boolean onLongPressStart(BasicGestureHandler handler) {
                boolean handled = false;
                // A long press opens the bar only outside the post-stroke tolerance window;
                // returning true claims the gesture for the drag that follows.
                if (!timeoutHandler.hasMessages(WRITING_TOLERANCE_TIMEOUT_MSG)) {
                    timeoutHandler.removeCallbacks(hideUndoProgressBar);
                    if (getUndoVisibility() != View.VISIBLE) {
                        showUndoProgressBar();
                    }
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onSingleTapUp(BasicGestureHandler handler) {
                // Returns false so the tap still reaches other handlers; the bar closes 800 ms
                // later unless a new touch cancels the hide.
                timeoutHandler.postDelayed(hideUndoProgressBar, UNDO_HIDE_DELAY);
                return false;
            }

            @Override
            public boolean onDragStart(BasicGestureHandler handler) {
                boolean ret = false;
                // Drags scrub the history only when the bar is already visible, which in practice
                // means a long press opened it first.
                if (getUndoVisibility() == View.VISIBLE) {
                    timeoutHandler.removeCallbacks(hideUndoProgressBar);
                    lastHandledPosition = handler.getCurrentX();
                    ret = true;
                }
                return ret;
            }

            @Override
            public boolean onDrag(BasicGestureHandler handler) {
                int currentX = handler.getCurrentX();
                int delta = currentX - lastHandledPosition;
                // Dragging right redoes and dragging left undoes. With a step of 50, a delta of
                // 130 gives 2 redos and advances lastHandledPosition by 100, carrying the 30 px
                // remainder into the next event. A delta of -120 gives -2, because integer
                // division rounds toward zero, and so 2 undos.
                if (Math.abs(delta) >= undoStepSize) {
                    int deltaSteps = delta / undoStepSize;
                    lastHandledPosition += deltaSteps * undoStepSize;
                    if (deltaSteps > 0) {
                        for (int i=0;i<deltaSteps;i++)
                            redo();
                    } else {
                        for (int i=0;i<-deltaSteps;i++)
                            undo();
                    }
                }
                return true;
            }

            public boolean onDragEnd(BasicGestureHandler handler) {
                // Ending the drag schedules the same delayed hide as a tap.
                timeoutHandler.postDelayed(hideUndoProgressBar, UNDO_HIDE_DELAY);
                return true;
            }
        };
    }

    /**
     * Generates ZoomListener
     */
    public GestureListener.ScaleGestureListener getZoomListener() {

        return new GestureListener.ScaleGestureListener() {
                    public void onGestureInterrupted() {
                    }

                    @Override
                    public boolean onSpread(ScaleGestureHandler scaleListener) {
                        // onSpread and onPinch clear inZoom and decline the gesture; only the
                        // scale callbacks change the zoom.
                        inZoom = false;
                        return false;
                    }

                    public boolean onScaleStart(ScaleGestureHandler scaleListener) {
                        // Scaling starts only outside the tolerance window; it closes the undo bar
                        // at once and marks inZoom.
                        if (!timeoutHandler.hasMessages(WRITING_TOLERANCE_TIMEOUT_MSG)) {
                            hideUndoProgressBar.run();
                            inZoom = true;
                            return true;
                        }
                        return false;
                    }

                    public boolean onScaleInteractionEnd(ScaleGestureHandler scaleListener) {
                        inZoom = false;
                        return false;
                    }

                    @Override
                    public boolean onScaleEnd(ScaleGestureHandler scaleListener) {
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureHandler scaleListener) {
                        // Example with zoomFactor 0.004: a span growing from 400 to 450 px adds
                        // 0.2 zoom, and a shrinking span gives a negative delta.
                        float deltaZoom = (scaleListener.getCurrentSpan() - scaleListener.getPreviousSpan())
                                * zoomFactor;
                        changeZoom(deltaZoom, scaleListener.getFocusX(), scaleListener.getFocusY());
                        // changeZoom only edits viewRect; this call pushes the result to the
                        // engine.
                        zoom(viewRect);
                        return true;
                    }

                    public boolean onPinch(ScaleGestureHandler scaleListener) {
                        inZoom = false;
                        return false;
                    }
                };
    }

    /**
     * Generates listener for pan gesture.
     */
    public GestureListener.PanGestureListener getPanListener() {
        return new GestureListener.PanGestureListener() {
            private float lastFocusX, lastFocusY;

            public void onGestureInterrupted() {
            }

            public boolean onPanStart(PanGestureHandler simpleGestureListener) {
                boolean retVal = false;
                // Panning needs zoom above MIN_ZOOM, where the view rect is smaller than the card;
                // the starting focus is recorded so onPan can work with deltas.
                if (currentZoom != MIN_ZOOM && !timeoutHandler.hasMessages(WRITING_TOLERANCE_TIMEOUT_MSG)) {
                    hideUndoProgressBar.run();
                    lastFocusX = simpleGestureListener.getFocusX();
                    lastFocusY = simpleGestureListener.getFocusY();
                    retVal = true;
                }
                return retVal;
            }

            public boolean onPanEnd(PanGestureHandler simpleGestureListener) {
                // After release, any overpan is animated back inside the card.
                snapViewToEdge();
                return true;
            }

            public boolean onPan(PanGestureHandler simpleGestureListener) {
                // Screen movement is divided by zoom to get view-rect units and negated so the
                // content follows the fingers; moving 100 px right at zoom 2 gives deltaX -50.
                int deltaX = (int) ((lastFocusX - simpleGestureListener.getFocusX()) / currentZoom);
                int deltaY = (int) ((lastFocusY - simpleGestureListener.getFocusY()) / currentZoom);
                lastFocusX = simpleGestureListener.getFocusX();
                lastFocusY = simpleGestureListener.getFocusY();

                changePan(deltaX, deltaY);
                zoom(viewRect);
                return true;
            }

        };
    }

    /**
     * Treats each axis on its own: it picks the one edge per axis that lies outside originalRect
     * and animates it to the matching originalRect edge, so overpan allowed during the gesture
     * disappears on release.
     */
    final void snapViewToEdge() {
        // Returning card to edge if outside of card
        int from=0, to=0;
        String edgeLeft = "";
        if (viewRect.left < originalRect.left) {
            edgeLeft = "left";
            from = viewRect.left;
            to = originalRect.left;
        } else if (viewRect.right > originalRect.right) {
            edgeLeft = "right";
            from = viewRect.right;
            to = originalRect.right;
        }

        int fromTop=0, toTop=0;
        String edgeTop = "";
        if (viewRect.top < originalRect.top) {
            edgeTop = "top";
            fromTop = viewRect.top;
            toTop = originalRect.top;
        } else if (viewRect.bottom > originalRect.bottom) {
            edgeTop = "bottom";
            fromTop = viewRect.bottom;
            toTop = originalRect.bottom;
        }
        if (!edgeLeft.isEmpty() || !edgeTop.isEmpty()) {
            AnimatedRect animatedRect = new AnimatedRect(this, viewRect);

            ArrayList<Animator> chain = new ArrayList<>();
            if (!edgeLeft.isEmpty()) {
                // ObjectAnimator resolves the property name to AnimatedRect's setLeft, setRight,
                // setTop or setBottom, so these strings must match those setter names.
                chain.add(ObjectAnimator.ofInt(animatedRect, edgeLeft, from, to));
            }
            if (!edgeTop.isEmpty()) {
                chain.add(ObjectAnimator.ofInt(animatedRect, edgeTop, fromTop, toTop));
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(chain);
            // Both axes animate together over 120 ms.
            set.setDuration(120);
            set.setInterpolator(new AccelerateDecelerateInterpolator());

            set.start();
        }
    }

    static class AnimatedRect {
        private Rect animatedRect;
        /*package*/ final OpenGLViewModel viewModel;

        public AnimatedRect(OpenGLViewModel model, Rect animatedRect) {
            this.viewModel = model;
            this.animatedRect = animatedRect;
        }

        public void setLeft(int newLeft) {
            // If viewRect has been replaced, for example by the zoom reset that creates a new
            // Rect, a running animation on the old rect does nothing.
            if (animatedRect != viewModel.viewRect) return;
            // Shifting left by d also shifts right by d, so the width is kept; every frame is
            // pushed to the engine through zoom.
            animatedRect.right += newLeft - animatedRect.left;
            animatedRect.left = newLeft;
            viewModel.zoom(animatedRect);
        }

        public void setRight(int newRight) {
            if (animatedRect != viewModel.viewRect) return;
            animatedRect.left += newRight - animatedRect.right;
            animatedRect.right = newRight;
            viewModel.zoom(animatedRect);
        }

        public void setTop(int newTop) {
            if (animatedRect != viewModel.viewRect) return;
            animatedRect.bottom += newTop - animatedRect.top;
            animatedRect.top = newTop;
            viewModel.zoom(animatedRect);
        }

        public void setBottom(int newBottom) {
            if (animatedRect != viewModel.viewRect) return;
            animatedRect.top += newBottom - animatedRect.bottom;
            animatedRect.bottom = newBottom;
            viewModel.zoom(animatedRect);
        }
    }

    /**
     * Shows undo progress bar with the current history state
     */
    final void showUndoProgressBar() {
        // The bar's max is the engine's history size minus one and its progress is the engine's
        // undo/redo count, both read when the bar opens.
        availableSteps = appContext.getWritingEngine().getUndoRedoHistorySize()-1;
        currentStep = appContext.getWritingEngine().getUndoRedoCount();
        setUndoMax(availableSteps);
        setUndoProgress(currentStep);
        setUndoVisibility(View.VISIBLE);
    }

    final void undo() {
        // Stops at zero, so extra left drags or toolbar undos past the oldest state reach neither
        // the engine nor the bar.
        if (currentStep > 0) {
            currentStep--;
            appContext.getWritingEngine().undo();
            setUndoProgress(currentStep);
        }
    }

    final void redo() {
        // Stops at availableSteps, the last state known when the bar opened.
        if (currentStep < availableSteps) {
            currentStep++;
            appContext.getWritingEngine().redo();
            setUndoProgress(currentStep);
        }
    }

    /**
     * Sets new viewport for Opengl scene.
     */
    final void zoom(Rect rect) {
        // Most callers pass viewRect itself after changing it; the engine receives the rectangle
        // as the new viewport.
        viewRect = rect;
        appContext.getWritingEngine().zoom(viewRect);
    }

    final void changeZoom(float deltaZoom, float focusX, float focusY) {
        // not do anything if already is zoomed to min or max value and same factor change is tried to apply
        if (currentZoom == MAX_ZOOM && deltaZoom > 0 || currentZoom == MIN_ZOOM && deltaZoom < 0) {
            return;
        }
        // clamp the new zoom to the allowed range
        if (currentZoom + deltaZoom < MIN_ZOOM) {
            deltaZoom = MIN_ZOOM - currentZoom;
        } else if (currentZoom + deltaZoom > MAX_ZOOM) {
            deltaZoom = MAX_ZOOM - currentZoom;
        }
        currentZoom += deltaZoom;

        // Example: card 1000 wide with view 0..1000, zoom 1 to 2, focusX 250 gives width 500 and
        // left 0 + 0.25 × 500 = 125, so the view spans 125..625 and x = 250 still sits at a
        // quarter of it. The point under the fingers stays put.
        int newZoomedHeight = (int) (originalRect.height() / currentZoom);
        int newZoomedWidth = (int) (originalRect.width() / currentZoom);
        int newLeft = (int) (viewRect.left + (focusX / originalRect.width())
                * (viewRect.width() - newZoomedWidth));
        int newTop = (int) (viewRect.top + (focusY / originalRect.height())
                * (viewRect.height() - newZoomedHeight));

        viewRect.left = newLeft;
        viewRect.top = newTop;
        viewRect.right = newLeft + newZoomedWidth;
        viewRect.bottom = newTop + newZoomedHeight;
        // The rectangle is built without regard to bounds; restrainView clamps it afterwards.
        restrainView();
    }

    final void changePan(int deltaX, int deltaY) {
        // All four edges move by the same amount, so the size is unchanged before restrainView
        // clamps the position.
        viewRect.left += deltaX;
        viewRect.right += deltaX;

        viewRect.top += deltaY;
        viewRect.bottom += deltaY;
        restrainView();
    }

    static class WritingToolsModelObserver implements LoopModelObserver {

        /*package*/ final OpenGLViewModel viewModel;

        WritingToolsModelObserver(OpenGLViewModel model) {
            this.viewModel = model;
        }

        @Override
        public void onModelChanged(LoopModelObservable observable) {
            // After dispose, appContext is null and every notification is ignored.
            if (viewModel.appContext == null) return;
            // The undo flag is reset on consumption, so each toolbar request undoes once. If the
            // bar is visible the undo happens at once; otherwise the bar opens first and the undo
            // runs 250 ms later. In both cases the bar hides 1200 ms after the undo.
            if (viewModel.toolsModel.isUndoCalled()) {
                viewModel.timeoutHandler.removeCallbacks(viewModel.hideUndoProgressBar);
                viewModel.toolsModel.setUndoCalled(false);
                if (viewModel.getUndoVisibility() == View.VISIBLE) {
                    viewModel.undo();
                    viewModel.timeoutHandler.postDelayed(viewModel.hideUndoProgressBar, UNDO_HIDE_DELAY_FROM_MENU);
                } else {
                    viewModel.showUndoProgressBar();
                    viewModel.performUndoHandler.postDelayed(new Runnable() {
                        public void run() {
                            viewModel.undo();
                            viewModel.timeoutHandler.postDelayed(viewModel.hideUndoProgressBar, UNDO_HIDE_DELAY_FROM_MENU);
                        }
                    }, PERFORM_UNDO_AFTER_SHOW);
                }
            }
            // Resets to the full card at MIN_ZOOM with a new Rect, so snap animations still
            // holding the old rect stop through the AnimatedRect guard.
            if (viewModel.toolsModel.isZoomed()) {
                viewModel.viewRect = new Rect(viewModel.originalRect);
                viewModel.currentZoom = MIN_ZOOM;
                viewModel.zoom(viewModel.viewRect);

                //restore zoom registered flag
                viewModel.toolsModel.setZoomed(false);
            }
            // activeTool follows the tools model, which getActiveTool and the stylus listener
            // read.
            if (viewModel.toolsModel.getSelectedTool() !=  viewModel.activeTool) {
                viewModel.activeTool = viewModel.toolsModel.getSelectedTool();
            }
        }
    }

    /**
     * Restrains from panning or zooming out of bounds set for original rectangle with current zoom level.
     */
    private void restrainView() {
        // Allowed overpan grows linearly with zoom: zero at 1, half of maxOffset at 2 and all of
        // it at 3. With maxOffset 66, zoom 2 allows 33.
        int realMaxOffset = (int) ((currentZoom - 1) / 2f * maxOffset);

        int newLeft = viewRect.left;
        int newTop = viewRect.top;

        if (viewRect.left < originalRect.left - realMaxOffset) {
            // This reduces to originalRect.left - realMaxOffset, so at zoom 2 a left edge of -50
            // becomes -33; the right-edge case instead places the right edge at its limit.
            newLeft = viewRect.left - (viewRect.left - (originalRect.left - realMaxOffset));
        } else if (viewRect.right > originalRect.right + realMaxOffset) {
            newLeft = viewRect.left - (viewRect.right - (originalRect.right + realMaxOffset));
        }
        if (viewRect.top < originalRect.top - realMaxOffset) {
            newTop = viewRect.top - (viewRect.top - (originalRect.top - realMaxOffset));
        } else if (viewRect.bottom > originalRect.bottom + realMaxOffset) {
            newTop = viewRect.top - (viewRect.bottom - (originalRect.bottom + realMaxOffset));
        }
        // offsetTo moves the rect without resizing it, so the zoomed size is preserved.
        viewRect.offsetTo(newLeft, newTop);
    }

    /**
     * A single shared instance, so removeCallbacks can cancel exactly the hide that was posted.
     */
    Runnable hideUndoProgressBar = new Runnable() {
        @Override
        public void run() {
            setUndoVisibility(View.GONE);
        }
    };

    @Override
    public void dispose() {
        // Clearing the host first makes the still-registered tools-model observer ignore later
        // notifications; pending delayed undos and hides are then dropped.
        this.appContext = null;
        performUndoHandler.removeCallbacksAndMessages(null);
        if(timeoutHandler != null) {
            timeoutHandler.removeCallbacks(hideUndoProgressBar);
            timeoutHandler = null;
        }
    }

}
