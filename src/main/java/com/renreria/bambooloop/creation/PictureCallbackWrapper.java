/*
 * Wraps a camera JPEG callback so a Lifecycle listener is told before and after it runs;
 * CameraController uses this to flag a capture in progress.
 */
package com.renreria.bambooloop.creation;

import android.hardware.Camera;

import com.renreria.bambooloop.callbacks.Lifecycle;

final class PictureCallbackWrapper implements Camera.PictureCallback {

    private Camera.PictureCallback pictureCallback;
    private Lifecycle listener;

    /**
     * pictureCallback may be null; the listener is still notified in that case.
     */
    public PictureCallbackWrapper(Camera.PictureCallback pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

	public final void setListener(Lifecycle l) {
		this.listener = l;
	}

    @Override
    public final void onPictureTaken(byte[] bytes, Camera camera) {
		// onShow runs before the wrapped callback and onHide after it.
		if (listener != null) {
			listener.onShow();
		}

        if (pictureCallback != null) {
            pictureCallback.onPictureTaken(bytes, camera);
        }

		if (listener != null) {
			listener.onHide();
		}
    }
}
