/*
 * A TextureView that shows a live camera preview and drives a CameraController from its own
 * surface and visibility events. The view registers itself as its SurfaceTextureListener, so a new
 * texture starts the preview and a destroyed one releases the camera. Detaching, being hidden or
 * losing window focus also stop it, and showing again or regaining focus starts it again.
 * startPreview opens and configures the camera at once, then posts the view resize and the preview
 * start to the UI queue. The inPreview flag is shared by these paths so that a repeated start does
 * nothing.
 */
package com.renreria.bambooloop.views.creationmode;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.CameraController;

import java.io.IOException;

public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = CameraPreview.class.getSimpleName();
    private static final boolean DEBUG = false;

    //
    // Refs
    //

    CameraController cameraController;

    //
    // Members
    //

    private int cameraId;
    private Rect focusRect;
    /**
     * True from a successful startPreview until the next stopPreview; it is the only guard against
     * opening and starting the camera twice.
     */
    private boolean inPreview;
    /**
     * Last surface size passed to startPreview, reused when the preview restarts after a camera
     * switch, a visibility change or regained focus.
     */
    private int width, height;

    private static final int CAMERA_AREA_FOCUS_SIZE         = 100;
    private static final int CAMERA_AREA_SIZE               = 2000;
    private static final int CAMERA_AREA_WEIGHT             = 1000;
    private static final int CAMERA_AREA_MIN_COORDINATE     = -1000;
    private static final int CAMERA_AREA_MAX_COORDINATE     = 1000;

    //
    // Listeners
    //

    /**
     * Pressing on the preview will focus at the given coordinate
     */
    private View.OnTouchListener touchToFocusListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event){
            // Only ACTION_DOWN triggers focus, and the view size is passed along with the touch
            // point.
            if(cameraController != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cameraController.focusAt(v.getWidth(), v.getHeight(), event.getX(), event.getY());
                }
            }
            // Returning false leaves the touch unconsumed, so later events of the same gesture are
            // not delivered to this listener.
            return false;
        }
    };


    //
    // Lifecycle
    //

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view listens to its own texture, so the camera follows the texture's life cycle
        // without outside wiring.
        this.setSurfaceTextureListener(this);

        inPreview = false;
    }

    //
    // Refs
    //

    /**
     * Sets the camera controller
     */
    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }


    //////////////////////////////////////////////////////////////////////////////////
    //      PUBLIC
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Switches to the given camera, restarting the preview if it is running
     */
    public void setCameraId(int cameraId) {
        if(this.cameraId != cameraId) {
            boolean wasInPreview = inPreview;
            // The preview must be stopped first, because startPreview returns early while
            // inPreview is still true.
            if (wasInPreview) stopPreview();

            this.cameraId = cameraId;
            // The restart reuses the texture and the size saved by the previous start.
            if (wasInPreview) startPreview(getSurfaceTexture(), width, height);
        }
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

    }

    //////////////////////////////////////////////////////////////////////////////////
    //      VISIBILITY
    //////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The controller reference is dropped after release, so later events cannot restart the
        // camera until setCameraController is called again.
        stopPreview();
        cameraController = null;
    }

    @Override
    public void setVisibility(int visibility) {

        // The old visibility is read before super.setVisibility changes it, which is how the code
        // tells a hide from a show.
        int myVisibility = getVisibility();

        if (cameraController != null && myVisibility != visibility) {
            if (isAvailable()) {
                if (myVisibility == View.VISIBLE && visibility != View.VISIBLE) {
                    stopPreview();
                } else if (myVisibility != View.VISIBLE && visibility == View.VISIBLE) {
                    // On a show, nothing happens if the controller already has the camera open.
                    if(!cameraController.isOpen()) startPreview(getSurfaceTexture(), width, height);
                }
            }
        }

        super.setVisibility(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // Nothing happens until the texture exists and the view and its ancestors are visible.
        if(isAvailable() && isShown()){
            if (!hasWindowFocus) {
                stopPreview();
            } else {
                startPreview(getSurfaceTexture(), width, height);
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //    PRIVATE
    //////////////////////////////////////////////////////////////////////////////////


    /**
     * Adjusts the view height to the aspect ratio of the given preview size
     */
    final void refreshCameraViewAspect(Camera.Size previewSize) {

        // Ensure Camera Preview is the right size
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;

        ViewGroup.LayoutParams cameraPreviewParams = getLayoutParams();
        // Camera preview width is treated as the view's vertical extent, for example preview
        // 640x480 with a layout width of 720 gives a height of 640 * 720 / 480 = 960.
        int viewHeight = (int)((float)previewWidth * (float)cameraPreviewParams.width / (float)previewHeight);

        // Layout is requested only when the height actually changes, which avoids a relayout on
        // each restart.
        if(cameraPreviewParams.height != viewHeight) {
            cameraPreviewParams.height = viewHeight;
            setLayoutParams(cameraPreviewParams);
        }

    }



    private void startPreview(final SurfaceTexture surface, int width, int height) {

        // The start is skipped while already previewing, without a controller, or when cameraId is
        // -1; an unset cameraId is 0.
        if(!inPreview && cameraController != null && cameraId != -1) {

            inPreview = true;
            this.width = width;
            this.height = height;

            // The touch-to-focus listener is attached only once a preview has started.
            this.setOnTouchListener(touchToFocusListener);
            if(!cameraController.isOpen()) {
                cameraController.open(cameraId);
            }

            final Camera.Size previewSize = cameraController.configurePreview(width, height, getDisplayRotation());
            // Both runnables are posted to the UI queue and run in order, so the view resize is
            // queued ahead of the preview start.
            this.post(new Runnable() {
                @Override
                public void run() {
                    refreshCameraViewAspect(previewSize);
                }
            });

            this.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraController.startPreview(surface);
                    } catch(IOException e) {
                        // A failed start shows a short toast, but inPreview stays true, so further
                        // start calls are ignored until stopPreview runs.
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_camera_open), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    private void stopPreview() {
        if(cameraController != null) {
            cameraController.release();
        }

         // The flag is cleared even with no controller, so a later start can run once a controller
         // is set.
         inPreview = false;
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Returns one of the Surface.ROTATION_* constants, which configurePreview receives with
        // the surface size.
        return display.getRotation();
    }


    //////////////////////////////////////////////////////////////////////////////////
    //      LISTENERS
    //////////////////////////////////////////////////////////////////////////////////

    /**
     *  TextureView.SurfaceTextureListener
     *  handles texture life cycle
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        startPreview(surface, width, height);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        // Returning true tells TextureView that the texture may be released once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

}
