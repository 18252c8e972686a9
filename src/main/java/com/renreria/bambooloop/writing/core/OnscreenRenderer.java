/*
 * Draws the canvas on the GL thread by feeding one queued touch sample per frame into the view's
 * native writing engine, throttled to about one frame every 16 ms. When the surface is ready, it
 * gets the writing engine from the hosting LoopHost context, attaches it, initializes it with the
 * view's measured size and the basic style, then marks the view's onscreen surface as created.
 * Eraser samples, with the engine's result, are handed to the view's canvas runnable, which is
 * posted to the UI thread.
 */
package com.renreria.bambooloop.writing.core;

import android.opengl.GLES20;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.views.creationmode.buttondefs.ButtonState;
import com.renreria.bambooloop.writing.stroke.PooledSample;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Renderer for onscreen canvas drawing
 */
final class OnscreenRenderer extends BaseGLRenderer {

    /**
     * This holds the start time of the previous frame; it is 0 until the first frame, and that
     * first frame skips the throttle.
     */
    private long lastFrameTime;
    /**
     * This counts the samples passed to the engine as stroke begin, move or end.
     */
    private int strokeCount;

    public OnscreenRenderer(OpenGLView view) {
        super(view);
        strokeCount = 0;
    }

    @Override
    public final void drawOnscreen() {
        long currentFrameTime = System.currentTimeMillis();
        OpenGLView view = (OpenGLView) super.getView();
        if (view != null) {
            // limit the frame rate to about 60 fps
            if (lastFrameTime > 0) {
                // Example: if the last frame began 10 ms ago, the thread sleeps 6 ms; at 20 ms the
                // timeout is -4 and it does not sleep. lastFrameTime is taken before sleeping, so
                // the sleep counts toward the next interval.
                long timeout = 16L - (currentFrameTime - lastFrameTime);
                if (timeout > 0) {
                    try {
                        view.onDrawFrameSleepFpsChecker.start();
                        Thread.sleep(timeout);
                        view.onDrawFrameSleepFpsChecker.onFrame();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            lastFrameTime = currentFrameTime;
            // Until the view is post-initialized, the frame ends here and queued samples stay
            // untouched.
            if (!view.bPostInitialized) {
                return;
            }
            view.onDrawFrameEnterTs = System.currentTimeMillis();
            if (view.bDrawPaths) {
                view.bDrawPaths = false;
            }
            // At most one sample is consumed per frame, so a backlog drains at the frame rate.
            PooledSample sample = (PooledSample) view.queue.poll();
            boolean createZeroMove = sample == null;
            if (sample != null) {
                float strokeResult;
                // The sample state: STATE_NEVER_BEEN_TOUCHED begins,
                // STATE_TOUCHED moves and STATE_TOUCH_OUT ends a stroke.
                // Any other state is not sent to the engine and only triggers a refresh.
                if (sample.getState() == ButtonState.STATE_NEVER_BEEN_TOUCHED) {
                    strokeCount++;
                    strokeResult = view.vecEngine.getNativeEngine().strokeBegin(sample.getX(), sample.getY(), sample.getSpeed());
                } else if (sample.getState() == ButtonState.STATE_TOUCHED) {
                    strokeCount++;
                    strokeResult = view.vecEngine.getNativeEngine().strokeMove(sample.getX(), sample.getY(), sample.getSpeed());
                } else if (sample.getState() == ButtonState.STATE_TOUCH_OUT) {
                    strokeCount++;
                    strokeResult = view.vecEngine.getNativeEngine().strokeEnd(sample.getX(), sample.getY(), sample.getSpeed());
                    view.notifyStrokeObserver(true);
                } else {
                    strokeResult = 0f;
                    createZeroMove = true;
                }
                OpenGLView callbackView = (OpenGLView) super.getView();
                if (callbackView != null) {
                    boolean hideEraserTool = false;
                    // With the eraser tool, the indicator is hidden only when the stroke ends;
                    // with any other tool, it is hidden on every sample.
                    if (callbackView.vecEngine.getTool() == ToolType.TOOL_ERASER) {
                        callbackView.canvasRunnable.onEraserPoint(sample, strokeResult);
                        callbackView.post(callbackView.canvasRunnable);
                        if (sample.getState() == ButtonState.STATE_TOUCH_OUT) {
                            hideEraserTool = true;
                        }
                    } else {
                        hideEraserTool = true;
                    }
                    if (hideEraserTool) {
                        callbackView.hideEraserIndicator();
                    }
                }
                // Each polled sample is released, whatever its state.
                sample.release();
            }
            // When no sample was drawn, because the queue was empty or the state unrecognized, the
            // engine is asked to refresh instead.
            if (createZeroMove) {
                view.vecEngine.getNativeEngine().refresh();
            }
        }
    }

    @Override
    public final void onSurfaceReady() {
        OpenGLView view = (OpenGLView) super.getView();
        if (view != null) {
            // The view's context must be a LoopHost, or this cast throws.
            view.vecEngine = ((LoopHost) view.getContext()).getWritingEngine();
            view.vecEngine.attachView(view);

            String strExtensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            String currentVendor = GLES20.glGetString(GLES20.GL_VENDOR);
            String currentRenderer = GLES20.glGetString(GLES20.GL_RENDERER);

            // The engine is attached before it is initialized, and it is sized from the view's
            // measured dimensions.
            view.vecEngine.initialize(((LoopHost) view.getContext()), view.getMeasuredWidth(), view.getMeasuredHeight());
            view.vecEngine.setStyleNow(view.getContext().getResources().getString(R.string.style_id_basic), true);
            EGLContext.getEGL();
            // The view is flagged and notified only after the engine is initialized and styled;
            // static engine setup comes last.
            view.bOnscreenSurfaceCreated = true;
            view.onSurfaceCreated();
            WritingEngine.setUpStatics();
        }
    }

}
