/*
 * Builds the preferences screen. The back and account buttons send action codes through the base
 * fragment. Two toggle rows control saving photos to the gallery and in-app sound. Each toggle's
 * tick icon is first drawn from the stored preference, then handed, with the shared
 * UserPreferences object, to a click listener that flips the setting and redraws the tick.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.views.ListButton;

public class PreferencesFragment extends LoopFragment {

	// lets the click listeners reach the base fragment's action handling
	static boolean sendAction(PreferencesFragment fragment, int action) {
		return fragment.sendMessage(action);
	}

	@Override
	protected int getLayoutResId () {
		return R.layout.preferences_fragment;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Fetched once and passed to both toggle listeners, so they read and write the same
		// preferences object.
		final UserPreferences preferences = UserPreferences.getInstance(getActivity());

		View v = super.onCreateView(inflater, container, savedInstanceState);

		((ImageView)v.findViewById(R.id.sign_up_header_back_button)).setOnClickListener(new PreferencesBackListener(this));
		((ListButton)v.findViewById(R.id.account_button)).setOnClickListener(new AccountClickListener(this));
		
		ViewGroup savePhotoButton = (ViewGroup) v.findViewById(R.id.save_photo_button);
		final ImageView savePhotosTick = (ImageView) v.findViewById(R.id.save_photos_tick);
		// The tick shows the saved state before any tap; the listener keeps it in step after that.
		if (preferences.isSavePhotosInGalleryEnabled()) {
			savePhotosTick.setImageResource(R.drawable.icon_check_email);
		}
		else {
			savePhotosTick.setImageResource(R.drawable.icon_check_email_disabled);
		}
		savePhotoButton.setOnClickListener(new SavePhotosClickListener(this, preferences, savePhotosTick));
		
		ViewGroup soundsButton = (ViewGroup) v.findViewById(R.id.sounds_button);
		final ImageView soundsTick = (ImageView) v.findViewById(R.id.sounds_tick);
		if (preferences.isInAppSoundEnabled()) {
			soundsTick.setImageResource(R.drawable.icon_check_email);
		}
		else {
			soundsTick.setImageResource(R.drawable.icon_check_email_disabled);
		}
		soundsButton.setOnClickListener(new SoundsClickListener(this, preferences, soundsTick));
		return  v;
	}
}
