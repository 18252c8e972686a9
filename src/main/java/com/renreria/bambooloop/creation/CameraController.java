/*
 * Drives the legacy android.hardware.Camera API for one camera at a time. open() takes a device
 * id, configurePreview() sets display and JPEG rotation, picture and preview sizes and focus mode,
 * and startPreview() attaches a SurfaceTexture. takePicture() captures a still and clears the
 * preview state, so startPreview() must run again before the next capture. focusAt() turns a touch
 * point into a focus and metering area, and release() frees the device. The Lifecycle callbacks,
 * driven by PictureCallbackWrapper, mark a capture in progress.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.renreria.bambooloop.callbacks.Lifecycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController implements Lifecycle {

	private static final String TAG = CameraController.class.getSimpleName();


	/**
	 * Maps CameraInfo.facing to a camera id. When several cameras share a facing, the highest id
	 * wins because later put calls overwrite earlier ones.
	 */
	private static final SparseIntArray cameraIdByFacing = new SparseIntArray();
	static {
		final int numberOfCameras = Camera.getNumberOfCameras();
		// One CameraInfo is reused, and getCameraInfo overwrites its fields on each pass.
		final Camera.CameraInfo info = new Camera.CameraInfo();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			cameraIdByFacing.put(info.facing, i);
		}
	}


	/**
	 * openedCameraId keeps the last opened id after release(), while cameraId is reset to -1
	 * there.
	 */
	private int openedCameraId = -1;
	private int cameraId = -1;

	public final int getCameraId() {
		return  cameraId;
	}

	public final int getOpenedCameraId() {
		return openedCameraId;
	}

	private Camera camera;
	private Rect focusRect;
	private boolean capturing;

	/**
	 * True from startPreview() until takePicture() or release(). takePicture only proceeds while
	 * it is set, and focusAt only triggers autofocus then.
	 */
	private boolean previewing;

    CameraController() {
    }

	/**
	 * Set only while the wrapped picture callback runs. This makes takePicture() a no-op if it is
	 * called from inside that callback.
	 */
	@Override
	public final void onShow() {
		//PictureCallbackWrapper invokes it before the wrapped onPictureTaken()
		capturing = true;
	}

	@Override
	public final void onHide() {
		//PictureCallbackWrapper invokes it after the wrapped onPictureTaken()
		capturing = false;
	}

	public final void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback pictureCallback) {
		// Returns after only logging when the camera is closed, a picture callback is running, or
		// preview is stopped, which includes right after a previous takePicture. The log text is
		// the same for all three cases.
		if (!isOpen() || capturing || !previewing) {
			Log.w(TAG, "takePicture() CAMERA NOT CONNECTED");
			return;
		}

		// The wrapper calls onShow and onHide on this controller around the caller's callback,
		// which toggles capturing.
		PictureCallbackWrapper callbackWrapper = new PictureCallbackWrapper(pictureCallback);
		callbackWrapper.setListener(this);

		// Only a JPEG callback is passed; the raw callback is null. The legacy API stops preview
		// after a still capture, so previewing is cleared here.
		camera.takePicture(shutterCallback, null, callbackWrapper);
		previewing = false;
	}

	public final void open(int cameraId) {
		if (isOpen()) {
			// Opening twice without release() throws here; Camera.open itself throws a
			// RuntimeException if the device cannot be opened.
			throw new RuntimeException("Camera is already running!!!");
		}

		camera = Camera.open(cameraId);
		this.cameraId = cameraId;
		openedCameraId = cameraId;
	}

	public static int getFrontCameraId() {
		// Returns -1 when no camera with that facing exists.
		return cameraIdByFacing.get(Camera.CameraInfo.CAMERA_FACING_FRONT, -1);
	}

	public static int getBackCameraId() {
		return cameraIdByFacing.get(Camera.CameraInfo.CAMERA_FACING_BACK, -1);
	}

	public static int getDefaultCameraId() {
		// Prefers the back camera, falls back to the front one, and returns -1 when neither
		// exists.
		int id = cameraIdByFacing.get(Camera.CameraInfo.CAMERA_FACING_BACK, -1);
		if (id == -1) {
			id = cameraIdByFacing.get(Camera.CameraInfo.CAMERA_FACING_FRONT, -1);
		}
		return id;
	}

	public final boolean isOpen() {
		return camera != null;
	}

	// Sensor orientation of the current camera, in degrees
	public final int getOrientation() {
		final Camera.CameraInfo info = new Camera.CameraInfo();
		// Looks up cameraId, so it expects an open camera; after release() the id is -1.
		Camera.getCameraInfo(cameraId, info);
		return info.orientation;
	}

    // Picks the smallest 4:3 size that fits, else the largest 4:3 size
    private static Camera.Size chooseOptimalSize(final List<Camera.Size> choices, int maxLongSide, int maxShortSide) {
        Camera.Size bestSizeFit = null;
        Camera.Size largestSizeFit = null;
        for (Camera.Size size : choices) {
            // Integer division makes the 4:3 test approximate. For 1280x960, 320 equals 320 and
            // the size passes; for 1280x720, 320 differs from 240 and the size is skipped.
            if (size.width / 4 == size.height / 3) {
                // A size fits when its height is at least maxLongSide and its width at least
                // maxShortSide. configurePreview passes previewWidth and previewHeight into those
                // two positions.
                boolean matchRequestedSize = maxLongSide <= size.height && maxShortSide <= size.width;

                // The narrowest fitting size wins, and the widest non-fitting size is kept as a
                // fallback. Example: with 640x480, 1280x960 and 2048x1536 and limits 900 and 700,
                // only the last two fit, so 1280x960 is chosen.
                boolean bestSize = (bestSizeFit == null || size.width < bestSizeFit.width);
                if (!matchRequestedSize) {
                    bestSize = false;
                }

                boolean largestSizeBool = (largestSizeFit == null || size.width > largestSizeFit.width);
                if (matchRequestedSize) {
                    largestSizeBool = false;
                }

                if (bestSize) {
                    bestSizeFit = size;
                } else {
                    if (largestSizeBool) {
                        largestSizeFit = size;
                    }
                }
            }
        }
        // Returns null when no size passes the 4:3 test, including an empty list. configurePreview
        // then keeps the camera's default.
        if (bestSizeFit != null) {
            return bestSizeFit;
        } else {
            return largestSizeFit;
        }
    }

    public final Camera.Size configurePreview(int previewWidth, int previewHeight, int screenOrientation) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        switch (screenOrientation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        // Rounds to the nearest multiple of 90. The values above are already multiples, so this
        // leaves them unchanged. An unknown screenOrientation leaves degrees at 0.
        degrees = (degrees + 45) / 90 * 90;

        // rotation is the JPEG rotation for setRotation. Example: a back camera with sensor
        // orientation 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0. A front camera with 270
        // at ROTATION_90 gives (270 + 90) % 360 = 0.
        int rotation = 0;
        switch (info.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT: {
                rotation = (info.orientation + degrees) % 360;
                break;
            }
            case Camera.CameraInfo.CAMERA_FACING_BACK: {
                rotation = (info.orientation - degrees + 360) % 360;
                break;
            }
        }

        int result = 0;
        switch (info.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT: {
                result = (info.orientation + degrees) % 360;
                // Example: a front sensor at 270 with ROTATION_0 gives 270, then (360 - 270) % 360
                // = 90 for the display.
                result = (360 - result) % 360;  // compensate the mirror
                break;
            }
            case Camera.CameraInfo.CAMERA_FACING_BACK: {
                result = (info.orientation - degrees + 360) % 360;
                break;
            }
        }

        camera.setDisplayOrientation(result);

        // The rotation is committed in its own setParameters call. params is read again
        // afterwards, so the later setParameters keeps it.
        final Camera.Parameters rotationParameters = camera.getParameters();
        rotationParameters.setRotation(rotation);
        camera.setParameters(rotationParameters);

        Camera.Parameters params = camera.getParameters();


        // Picture and preview sizes go through the same 4:3 selection with the same limits.
        final Camera.Size pictureSize = chooseOptimalSize(params.getSupportedPictureSizes(), previewWidth, previewHeight);
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        } else {
            Log.e(TAG, "setPreviewParameters() could not pick picture size, use default");
        }

        final Camera.Size previewSize = chooseOptimalSize(params.getSupportedPreviewSizes(), previewWidth, previewHeight);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        } else {
            Log.e(TAG, "setPreviewParameters() could not pick preview size, use default");
        }

        // Continuous-picture focus is set only when supported; focusAt later switches to
        // FOCUS_MODE_AUTO.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.setParameters(params);

        // Read back from params, so the result is either the chosen size or the existing default
        // when none was picked.
        return params.getPreviewSize();
	}

	/**
	 * Requires an open camera; an IOException from setPreviewTexture propagates to the caller.
	 * Clearing the preview callback stops per-frame callbacks.
	 */
	public final void startPreview(SurfaceTexture texture) throws IOException {
		camera.setPreviewTexture(texture);
		camera.setPreviewCallback(null);
		camera.startPreview();
		previewing = true;
	}

	/**
	 * When no camera is open, the device is left alone, but cameraId is still reset to -1.
	 * openedCameraId is left unchanged.
	 */
	public final void release() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);

			previewing = false;
			camera.release();
			camera = null;
		}

		cameraId = -1;
	}


	/**
	 * width and height are the view size, and x and y the touch point in view pixels. Camera areas
	 * use -1000..1000 on each axis.
	 */
	public final void focusAt(int width, int height, float x, float y) {
		int focusWidth = 200;
		int focusHeight = 200;

		// Requires an open camera.
		final Camera.Parameters parameters = camera.getParameters();

		if (parameters.getMaxNumFocusAreas() > 0) {
			if (focusRect == null) {
				focusRect = new Rect();
			}

			int minDim = 1000;

			int minX = -minDim;
			int maxX = minDim;

			int minY = -minDim;
			int maxY = minDim;

			// x is mirrored through (width - x). Example: width 1000 and x 250 give 0.75 * 2000 -
			// 1000 = 500; height 2000 and y 500 give 0.25 * 2000 - 1000 = -500.
			int left  = (int) (((width  - x) / width) * ( maxX - minX ) + minX);
			int top   = (int) ((y / height) * ( maxY - minY ) + minY);

			// keep the whole focus area inside the camera coordinate range
			left = clamp(left, minX + focusWidth/2, maxX - focusWidth/2);
			// Both values are clamped to -900..900, so a 200-unit square centred there stays
			// within -1000..1000.
			top  = clamp(top, minY + focusHeight/2, maxY - focusHeight/2);


			int halfWidth = focusWidth/2;
			int halfHeight = focusHeight/2;

			// the view's x and y are swapped in the focus area's coordinates
			int focusLeft  = top-halfWidth;
			// Continuing the example, left 500 and top -500 give a rect from (-600, 400) to (-400,
			// 600).
			int focusTop   = left-halfHeight;
			int focusRight = top+halfWidth;
			int focusBot   = left+halfHeight;

			focusRect.set(focusLeft, focusTop, focusRight, focusBot);

			// 1000 is the highest weight a Camera.Area accepts.
			Camera.Area focusArea = new Camera.Area(focusRect, 1000);

			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>(1);
			focusAreas.add(focusArea);

			parameters.setFocusAreas(focusAreas);

			// The same area is reused for metering when the device supports metering areas.
			if (parameters.getMaxNumMeteringAreas() > 0) {
				parameters.setMeteringAreas(focusAreas);
			}
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(parameters);
			// Outside preview the parameters are only stored, and no autofocus runs.
			if (previewing) {
				camera.autoFocus(null);
			}
		}
	}

	/**
	 * Returns x limited to the range it..te.
	 */
	private static int clamp(int x, int it, int te) {
		return ((x > te) ? te : ((x < it) ? it : x));
	}

}
