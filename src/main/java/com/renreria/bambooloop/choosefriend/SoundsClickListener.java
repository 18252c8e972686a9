/*
 * Toggles the in-app sound preference on each tap and swaps the tick icon to match.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;

final class SoundsClickListener implements View.OnClickListener {
	private PreferencesFragment outer;
	private UserPreferences preferences;
	private ImageView tick;

	SoundsClickListener(PreferencesFragment fragment, UserPreferences preferences, ImageView tick) {
		this.outer = fragment;
		this.preferences = preferences;
		this.tick = tick;
	}

	public final void onClick(View v) {
		// Flips the stored value, not a cached one. When sound is on, the tick turns to the
		// disabled icon and false is saved.
		boolean isEnabled = !this.preferences.isInAppSoundEnabled();
		this.tick.setImageResource(!isEnabled?R.drawable.icon_check_email_disabled:R.drawable.icon_check_email);
		this.preferences.setInAppSoundEnabled(isEnabled);
	}
}
