/*
 * Builds the account settings screen. It fills the name button and email field from stored user
 * data, shows the saved profile picture file, and attaches click and key listeners that call back
 * into this fragment's package-private methods, which send numbered transition messages. A
 * DeleteAccountHandler is created in onCreate and stays subscribed until onDestroy, so the delete
 * confirmation for more_view_delete_account is handled only while the fragment exists. On tablets
 * the photo frame and image are resized to a square derived from an app dimension.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.creation.UserSessionHandler;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.views.ListButton;
import com.renreria.bambooloop.views.MaskingLayout;

public class AccountFragment extends LoopFragment {

    /**
     * Owned by this fragment from onCreate to onDestroy and null outside that span, so it must not
     * be used after destruction.
     */
    private LoopContextHandler deleteHandler;

	@Override
	protected final int getLayoutResId() {
		return R.layout.account_fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
      	//create and associate handler for background API requests
  		deleteHandler = new DeleteAccountHandler(getLoopHost());
  		// The id must match the case in DeleteAccountHandler.handleMessageInContext; without this
  		// subscription the dialog result would not reach the handler.
  		deleteHandler.addSubscription(R.id.more_view_delete_account);

    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is unsubscribed and dropped with the fragment, so a later visit's confirmation
        // reaches only that visit's handler.
        deleteHandler.removeSubscription(R.id.more_view_delete_account);
        deleteHandler = null;
    }

    // Sends message 208, then dispatches the profile update message of UserSessionHandler
    void sendRequestWithCreationMessage() {
        sendMessage(208);
        // Goes through the host dispatcher directly instead of sendMessage, and only after 208 has
        // been sent.
        getLoopHost().getDispatcher().dispatchMessage(UserSessionHandler.createUpdateProfileMessage());
    }

    /**
     * Leaves the account screen (back button and Back key); a changed name or photo is then sent
     * to the server.
     */
    void hideFragment() {
        sendRequestWithCreationMessage();
    }

    /**
     * Opens the screen of the given transition id (209, the profile picture).
     */
    void handleActionConnect(int action) {
        sendMessage(action);
    }

    /**
     * Opens the screen of the given transition id (221, the display name).
     */
    void handleAction(int action) {
        sendMessage(action);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,container,savedInstanceState);
		// Looked up by its service name on the view's context; the picture screens build the same
		// profile blob path, so all of them read the same file.
		FileUriResolver pathResolver = ((FileUriResolver) view.getContext().getSystemService("loop_path_resolver"));
		UserPreferences preferences = UserPreferences.getInstance(getLoopHost().asContext());
		
		final ImageView button = (ImageView) view.findViewById(R.id.sign_up_header_back_button);
		button.setOnClickListener(new HeaderBackClickListener(this));
		
		LinearLayout changePhotoB = (LinearLayout) view.findViewById(R.id.change_photo_button);
		changePhotoB.setOnClickListener(new FirstActionClickListener(this));

		ListButton nameButton = (ListButton) view.findViewById(R.id.edit_name_button);
        String displayName = preferences.getUserData("com.renreria.bambooloop.ud.display.name");
        // With no stored name the button keeps the text from the layout.
        if (displayName != null) {
            nameButton.setButtonText(displayName);
        }
        nameButton.setOnClickListener(new SecondActionClickListener(this));
		ListButton deleteAccountB = (ListButton) view.findViewById(R.id.delete_account_button);

		deleteAccountB.setOnClickListener(new DeleteAccountClickListener(this));
		
		TextView emailField = (TextView) view.findViewById(R.id.account_email);
		emailField.setText(preferences.getUserData("com.renreria.bambooloop.ud.username"));
		final ImageView profilePicture = (ImageView) view.findViewById(R.id.account_button_left_icon);
		
		// The square side is the offset dimension minus a tenth of it, using integer division: an
		// offset of 205 gives 205 - 20 = 185 pixels for both the mask and the image.
		if(view.getResources().getBoolean(R.bool.isTablet)){
			MaskingLayout maskingLayout = (MaskingLayout) view.findViewById(R.id.photoFrameLayout);
			AnimationFactory factory = (AnimationFactory) getLoopHost().asContext().getSystemService("loop_app_resources");
			int mPadding = factory.getDimen(R.id.dimen_more_view_padding_horizontal_offset);
			int mPadding2 = factory.getDimen(R.id.dimen_more_view_padding_horizontal_offset)/10;
			int width = mPadding - mPadding2;
			maskingLayout.setShapeWidth(width);
			maskingLayout.setShapeHeight(width);
			profilePicture.setLayoutParams(new FrameLayout.LayoutParams(width,width));
		}
		
	    Bitmap bitmap = BitmapFactory.decodeFile(pathResolver.uriToPath(FileUriResolver.buildBlobUri("profile", null, getString(R.string.profile_picture_fname))));
		// decodeFile yields null when the file is absent or can't be decoded, which leaves the
		// layout's default image in place.
		if (bitmap != null) {
			profilePicture.setImageBitmap(bitmap);
		}
		
		// The root view must be focusable and focused to receive key events; otherwise
		// BackKeyListener would never be called.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new BackKeyListener(this));
		
		return view;
	}

}
