/*
 * Turns touch input into stroke samples for a GL-rendered drawing surface built on
 * ExtGLSurfaceView. The constructor routes touches through a GestureManager with pan, scale,
 * basic, stroke and stylus handlers, and registers this view for StrokeHandler callbacks. At the
 * first layout, init creates an ES 2.0 onscreen renderer and the offscreen thread, switches to
 * render-on-request and sizes the stroke handler from the measured bounds. Touches reach the
 * gesture manager only after init and once bOnscreenSurfaceCreated is set. Each writing sample
 * becomes a pooled point offered to a one-slot queue, exposed through getPointsQueue, followed by
 * requestRender. Stroke observers are notified on the UI thread.
 */
package com.renreria.bambooloop.writing.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.gesture.BasicGestureHandler;
import com.renreria.bambooloop.gesture.GestureListener.BasicGestureListener;
import com.renreria.bambooloop.gesture.GestureListener.PanGestureListener;
import com.renreria.bambooloop.gesture.GestureListener.ScaleGestureListener;
import com.renreria.bambooloop.gesture.GestureListener.StylusGestureListener;
import com.renreria.bambooloop.gesture.GestureManager;
import com.renreria.bambooloop.gesture.PanGestureHandler;
import com.renreria.bambooloop.gesture.ScaleGestureHandler;
import com.renreria.bambooloop.gesture.StylusGestureHandler;
import com.renreria.bambooloop.glconfig.GlConfigChooser;
import com.renreria.bambooloop.views.creationmode.CanvasRunnable;
import com.renreria.bambooloop.views.creationmode.CanvasView;
import com.renreria.bambooloop.views.creationmode.UIRunnable;
import com.renreria.bambooloop.views.creationmode.buttondefs.ButtonState;
import com.renreria.bambooloop.writing.FpsCounter;
import com.renreria.bambooloop.writing.stroke.PooledSample;
import com.renreria.bambooloop.writing.stroke.SamplePool;
import com.renreria.bambooloop.writing.stroke.StrokeHandler;
import com.renreria.bambooloop.writing.stroke.StrokeListener;
import com.renreria.bambooloop.writing.stroke.TouchSample;

import java.util.concurrent.ArrayBlockingQueue;

public class OpenGLView extends ExtGLSurfaceView implements StrokeListener {

    private static final String DEBUG_TAG = OpenGLView.class.getSimpleName();
    private static final boolean bDebug = false;
    private static final boolean bDebugShowToast = false;
    private static final boolean bDebugShowPerformanceStats = false;

	public static final boolean DEBUG_RENDERING_ON_DIRTY = true;
	public static final boolean DEBUG_ALLOW_SLEEP_WHEN_RENDERING = true;

    private int viewHeight;
    private int viewWidth;

    boolean bPostInitialized = false;

    private int yPosition;

    CanvasRunnable canvasRunnable;
    private UIRunnable uiRunnable;

    private int action;
    float fps;
    long fpsTimeCheck;
    long framesCount;
    private float evX;
    private float evY;
    private float evR;

    WritingEngine vecEngine;

    /**
     * Capacity one: at most one sample waits at a time, and put blocks the calling thread until
     * that slot is taken.
     */
    ArrayBlockingQueue<PooledSample> queue = new ArrayBlockingQueue<PooledSample>(1);
    /**
     * Supplies reusable PooledSample objects. Samples that are dropped instead of queued are
     * released back here.
     */
    private SamplePool pointsPool = new SamplePool();

    long onDrawFrameEnterTs = 0;

    private boolean bIsStulusActive;

    private GLSurfaceView glView;

    boolean bDrawPaths = false;

    boolean bOnscreenSurfaceCreated = false;

    private float touchInputFps = 0;
    long touchPointTs = 0;
    long lastOnTouchEventEnterTs = 0;


    private FpsCounter touchFpsChecker = new FpsCounter(DEBUG_TAG + "_touchevent", 100);
    FpsCounter onDrawFrameSleepFpsChecker = new FpsCounter(DEBUG_TAG + " [PERFORMANCE] SLEEP", 100, false, false);
    private FpsCounter onDrawFrameFpsChecker = new FpsCounter(DEBUG_TAG + " [PERFORMANCE] RENDER", 100, false, false);

    private OnscreenRenderer renderer;
    private DefaultOffscreenRenderThread testRenderer;

    //======================================================================================================================================================================================================================================================================================
    //                                                                                                                                                    General Methods & Overriden Methods

    public OpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init this surface to be translucent = have alpha channel
        getHolder().setFormat(PixelFormat.RGBA_8888);

        // Event position starts at (400, 400) until setters overwrite it.
        setEventX(400);
        setEventY(400);

        StylusGestureHandler handler = new StylusGestureHandler(4);

        writingTouchHandler = new StrokeHandler(3);

        BasicGestureHandler.Config basicGestureConfig = new BasicGestureHandler.Config();
        basicGestureConfig.setStylusTouchSlop(1);
        basicGestureConfig.setTrackDoubleTap(false /* trackDoubleTap */);
        basicGestureConfig.setDragAllowedAfterLongPress(true);
        basicGestureConfig.setLongPressTimeout(420);
        BasicGestureHandler basicGestureHandler = new BasicGestureHandler(2, basicGestureConfig);

        PanGestureHandler panGestureHandler = new PanGestureHandler(0);
        ScaleGestureHandler scaleGestureHandler = new ScaleGestureHandler(1);

        panGestureHandler.setBlocking(false /* blocking */);
        scaleGestureHandler.setBlocking(false /* blocking */);

        gestureManager = new GestureManager(context);
        // Handlers are registered in this order: pan, scale, basic, stroke, stylus.
        gestureManager.registerTouchInteractionListener(panGestureHandler);
        gestureManager.registerTouchInteractionListener(scaleGestureHandler);
        gestureManager.registerTouchInteractionListener(basicGestureHandler);
        gestureManager.registerTouchInteractionListener(writingTouchHandler);

        gestureManager.registerTouchInteractionListener(handler);

        // Routes StrokeHandler callbacks (writing start, move, end, abort) to this view's
        // StrokeListener methods.
        gestureManager.registerGestureListener(StrokeHandler.class, this);
    }

    private GestureManager gestureManager;
    private StrokeHandler writingTouchHandler;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean bRet = false;

        // Before both flags hold, events are not consumed and false is returned.
        if (bPostInitialized && bOnscreenSurfaceCreated) {
            // A positive return means a new rate is available; otherwise the last stored touch
            // rate is kept.
            float fpsRet = touchFpsChecker.onFrameAndMark();
            if (fpsRet > 0) {
                touchInputFps = fpsRet;
            }

            gestureManager.onTouchEvent(e);

            bRet = true;
        }

        return bRet;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // onLayout runs on every layout pass. postInitialize ensures init runs only once, at the
        // first pass, when the measured size is known.
        postInitialize();
    }

    /**
     * After view bounds are known create OpenGL surface.
     */
    private void postInitialize() {
        if (!bPostInitialized) {
            this.init();
            bPostInitialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Init renderer and view bounds.
     */
    private void init() {
        // create an OpenGL ES 2.0 context for this view
        this.setEGLContextClientVersion(2);

        this.setEGLConfigChooser(new GlConfigChooser(true));
        renderer = new OnscreenRenderer(OpenGLView.this);

        this.setOnscreenRender(renderer);
        // Runs after setOnscreenRender so setOffscreenRenderer can see the onscreen renderer when
        // deciding whether to share EGL state.
        this.initOffscreenRenderer();

        // setRenderMode needs the GL thread created by setRenderer, so it follows
        // setOnscreenRender. From here on, frames are drawn only on requestRender.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Requires the hosting context to be a MainActivity whose layout contains R.id.canvasView.
        canvasView = (CanvasView) getActivity().findViewById(R.id.canvasView);
        canvasRunnable = new CanvasRunnable(canvasView);
        uiRunnable = new UIRunnable(getActivity());

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Screen-space y of the view's top edge.
        yPosition = location[1];

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // The rectangle covers the whole view in local coordinates, from (0, 0) to the measured
        // size.
        Rect excludeRect = new Rect(0, 0, viewWidth, viewHeight);
        writingTouchHandler.setExcludeRect(excludeRect, null);
        // The scale is the view diagonal. For example, a 1080 by 1920 view gives sqrt(1166400 +
        // 3686400) = sqrt(4852800), about 2202.9.
        writingTouchHandler.setScale((float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight));
    }

    //======================================================================================================================================================================================================================================================================================
    //                                                                                                                                                    Setters & Getters

    /**
     * Tool and colour of the view model, bound through the WriteModeProvider attributes.
     */
    public void setActiveTool(ToolType tool) {
        activeTool = tool;
    }

    public void setActiveColor(PenColor color) {
        activeColor = color;
    }

    private ToolType activeTool;
    private PenColor activeColor;

    public void setStrokeObserver(LoopModelObserver observer) {
        // Replaces every registered observer. Passing null just clears them.
        strokeObservable.unregisterAll();
        if (observer != null) {
            strokeObservable.registerObserver(observer);
        }
    }

    LoopModelObservable strokeObservable = new LoopModelObservable();

    public float getEventX() {
        return evX;
    }

    public float getEventY() {
        return evY;
    }

    public void setEventX(float x) {
        this.evX = x;
    }

    public void setEventY(float y) {
        this.evY = y;
    }

    public float getEventR() {
        return evR;
    }

    public void setEventR(float radius) {
        this.evR = radius;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int a) {
        this.action = a;
    }

    public void onPointRendered() {
        // Resets action to -1 once the renderer reports the point drawn.
        this.action = -1;
    }

    public void checkTouchInputFps() {
        // Adds the milliseconds since the previous call to fps. After 100 calls, both the sum and
        // the count return to 0.
        framesCount++;
        fps += System.currentTimeMillis() - fpsTimeCheck;

        if (framesCount == 100) {
            fps = 0;
            framesCount = 0;
        }
        fpsTimeCheck = System.currentTimeMillis();
    }

    /**
     * A single reused runnable. Posting it runs notifyObservers on the UI thread, whichever thread
     * calls notifyStrokeObserver.
     */
    private Runnable notifyRunnable = new Runnable() {
        public final void run() {
            strokeObservable.notifyObservers();
        }
    };

    final void notifyStrokeObserver(boolean smooth) {
        post(notifyRunnable);
    }

    long last = 0;

    @Override
    public void onGestureInterrupted() {
        // do nothing
    }

    public void onSurfaceCreated() {
        ((MainActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getContext()).hideCreationMode();
            }
        });

    }

    @Override
    public boolean onWritingStart(TouchSample touchSample) {
        return true;
    }

    @Override
    public boolean onWritingTouchEvent(TouchSample touchSample) {

        uiRunnable.hideLastView();

        // Records whether the current sample came from a stylus.
        bIsStulusActive = touchSample.isStylus();

        PooledSample newPoint = pointsPool.obtain();
        vecEngine.getTool();

        newPoint.set(touchSample.getX(), touchSample.getY() + 0.0f, touchSample.getSpeed(), touchSample.getState());
        last = System.currentTimeMillis();

        // The sample is queued when the slot is empty or its state is not STATE_TOUCHED;
        // put() may block this thread until the renderer drains the slot. Otherwise the sample is
        // dropped.
        if (queue.size() == 0 || newPoint.getState() != ButtonState.STATE_TOUCHED) {
            // For example, if a STATE_TOUCHED sample is still waiting, a new STATE_TOUCHED sample
            // is dropped, but a sample in any other state waits in put so it is not lost.
            try {
                queue.put(newPoint);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            // Returns the unqueued sample to the pool so pooled objects are not lost.
            newPoint.release(); //queue is full now
        }

        // A render is requested whenever a sample is pending, including one left from an earlier
        // event.
        if (queue.size() > 0) {
            this.renderRequest();
        }

        lastOnTouchEventEnterTs = System.currentTimeMillis();
        return true;
    }

    public void renderRequest() {
        requestRender();
    }

    @Override
    public boolean onWritingEnd(TouchSample sample) {
        return true;
    }

    public void cancelWriting() {

    }

    public void removeArtifacts(long timestamp) {

    }

    public MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    public ArrayBlockingQueue<PooledSample> getPointsQueue() {
        return queue;
    }

    public void setBasicGestureListener(BasicGestureListener gestureListener) {
        gestureManager.registerGestureListener(BasicGestureHandler.class, gestureListener);
    }

    public void setScaleGestureListener(ScaleGestureListener gestureListener) {
        gestureManager.registerGestureListener(ScaleGestureHandler.class, gestureListener);
    }

    public void setPanGestureListener(PanGestureListener gestureListener) {
        gestureManager.registerGestureListener(PanGestureHandler.class, gestureListener);
    }

    public void setStylusGestureListener(StylusGestureListener gestureListener) {
        gestureManager.registerGestureListener(StylusGestureHandler.class, gestureListener);
    }

    @Override
    public void onStrokeAborted() {
        // Cancels the engine's current stroke, hides the eraser indicator and repaints.
        vecEngine.cancelStroke();
        hideEraserIndicator();
        renderRequest();
    }

    @Override
    public void onPreviousStrokeAborted() {
        // Undoes the engine's last stroke, then repaints.
        vecEngine.undo();
        renderRequest();
    }

    private CanvasView canvasView;

    final void hideEraserIndicator() {

        // Only acts while the canvas view is visible. The runnable is set to hide it and posted to
        // run on the UI thread.
        if (canvasView.getVisibility() == View.VISIBLE) {
            canvasRunnable.hideCanvasView();
            post(canvasRunnable);
        }
    }

    public void clearPointsQueue() {
        // Discards any pending sample the renderer has not taken.
        getPointsQueue().clear();
    }
}
