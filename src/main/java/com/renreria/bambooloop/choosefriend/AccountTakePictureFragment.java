/*
 * Sets up the camera capture screen for the account photo. It binds the shared CameraController to
 * the preview, picks the starting camera, and attaches the cancel, shutter and switch listeners.
 * The pictureCallback field is left for TakePhotoClickListener to create on the first shot and
 * reuse afterwards, so it lives as long as this fragment.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.CameraController;
import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.viewmodels.creationmode.CameraPictureCallback;
import com.renreria.bambooloop.views.PrettyImageView;
import com.renreria.bambooloop.views.creationmode.CameraPreview;

public class AccountTakePictureFragment extends LoopFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		
		PrettyImageView cancelView = (PrettyImageView) view.findViewById(R.id.cancel_photo_button);
		cancelView.setOnClickListener(new CancelClickListener(this));
		
		CameraPreview cameraPreview = (CameraPreview) view.findViewById(R.id.account_take_picture_camera_preview);
	    PictureHandler pictureHandler = (PictureHandler) view.getContext().getSystemService("loop_picture_provider");
        CameraController cameraSession = pictureHandler.getCamera();
        
        final int defaultFace;
        if (pictureHandler.hasFrontCamera()) {
            defaultFace = CameraController.getFrontCameraId();
        } else {
            defaultFace = CameraController.getBackCameraId();
        }

        // A camera that is already open keeps its id (-1 means none is open); otherwise the front
        // camera is used when present, and the back camera when not.
        int cameraId = (cameraSession.getOpenedCameraId() != -1) ? cameraSession.getOpenedCameraId() : defaultFace;
        cameraPreview.setCameraController(cameraSession);
        cameraPreview.setCameraId(cameraId);
		
        PrettyImageView takePhotoBtn = (PrettyImageView) view.findViewById(R.id.take_photo_button);
		takePhotoBtn.setOnClickListener(new TakePhotoClickListener(this, pictureHandler));
		
		
		final PrettyImageView switchCameraButton = (PrettyImageView) view.findViewById(R.id.switch_camera_button);
		
		
		// Switching needs both a front camera and hasCamera to be true; otherwise the button is
		// removed from the layout and never gets a listener.
		if (pictureHandler.hasFrontCamera() && pictureHandler.hasCamera()) {
		    // enable switch camera button
		    switchCameraButton.setVisibility(View.VISIBLE);
		    switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this, pictureHandler, cameraPreview));
        } 
		else {
            // hide button when switching cameras is not possible
		    switchCameraButton.setVisibility(View.GONE);
        }
		
		return view;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.account_take_picture_fragment;
	}

	/**
	 * Null until the first shutter tap; it is package-private so TakePhotoClickListener can set
	 * it.
	 */
	CameraPictureCallback pictureCallback;

}
