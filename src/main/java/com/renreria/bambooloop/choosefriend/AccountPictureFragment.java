/*
 * Shows the current profile picture with buttons to pick a new one from the library, take one with
 * the camera, or delete it. The buttons only start requests. The results come back as messages 24
 * and 8, and the PictureSaveHandler created in onCreate writes or removes the profile file and
 * updates the account_picture view. That handler is subscribed only between onCreate and
 * onDestroy.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.views.PrettyImageView;

public class AccountPictureFragment extends LoopFragment{
	
	/**
	 * The loop_picture_provider service; the chooser itself is started statically through PictureHandler.
	 */
	PictureHandler pictureProvider;

	private PictureSaveHandler pictureHandler;
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.account_picture_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		FileUriResolver pathResolver = ((FileUriResolver) view.getContext().getSystemService("loop_path_resolver"));
		// This is the same blob path PictureSaveHandler writes, so the image shown here is the one
		// saved most recently.
		String photo = pathResolver.uriToPath(FileUriResolver.buildBlobUri("profile", null, getString(R.string.profile_picture_fname)));
		
		final ImageView button = (ImageView) view.findViewById(R.id.account_picture_back_button);
		button.setOnClickListener(new BackClickListener(this));
		
		
		final ImageView picture = (ImageView) view.findViewById(R.id.account_picture);
        Bitmap bitmap = BitmapFactory.decodeFile(photo);
        // With no readable file, the layout's placeholder stays.
        if(bitmap != null){
            picture.setImageBitmap(bitmap);
        }

		pictureProvider = (PictureHandler) view.getContext().getSystemService("loop_picture_provider");
		
		PrettyImageView libraryButton = (PrettyImageView) view.findViewById(R.id.library_picture_button);
		libraryButton.setOnClickListener(new LibraryPictureClickListener(this));
		
		PrettyImageView cameraButton = (PrettyImageView) view.findViewById(R.id.take_picture_button);
		cameraButton.setOnClickListener(new TakePictureClickListener(this));
		
		PrettyImageView deleteButton = (PrettyImageView) view.findViewById(R.id.delete_picture_button);
		deleteButton.setOnClickListener(new DeletePictureClickListener(this));
		
		return view;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pictureHandler = new PictureSaveHandler(getLoopHost());
        // 24 is the code DeletePictureClickListener gives its popup request, and 8 carries taken
        // or picked bitmaps; both are handled in PictureSaveHandler.
        pictureHandler.addSubscription(24);
        pictureHandler.addSubscription(8);
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Unsubscribed with the fragment, so a later visit saves each picture once.
	    pictureHandler.removeSubscription(24);
	    pictureHandler.removeSubscription(8);
	    pictureHandler = null;
	}

}
