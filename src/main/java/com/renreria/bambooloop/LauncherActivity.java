/*
 * Entry activity that sets up file logging and then routes the user either to sign-up, when no
 * account is stored, or to the main screen. Posted notifications and the notification store are
 * cleared on every resume, and the back key is offered to the transition controller before the
 * default handling.
 */
package com.renreria.bambooloop;

import android.content.Intent;
import android.os.Bundle;

import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.util.FileLogger;
import com.renreria.bambooloop.util.Logger;

import java.util.Arrays;

public class LauncherActivity extends FullscreenActivity {
	
	private static final String TAG = LauncherActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The logger is added before super.onCreate so output produced during creation is already
		// captured.
		Logger.addLogger(new FileLogger(getApplicationContext(), Arrays.asList("rest", GCMIntentService.class.getSimpleName())));
		
		super.onCreate(savedInstanceState);
		
		getSystemService("com.renreria.bambooloop.datapersistamceman");

		onOverlayHidden();
	}

	@Override
	protected final void onOverlayHidden() {
		// A null account sends the user to sign-up; otherwise the main screen opens, marked as not
		// just registered.
		if (UserPreferences.getInstance(this).getAccount() == null) {
			
			// app launched for the first time or account removed
			Intent intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
		} else {
			openMainActivity(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Bringing the launcher to the front clears all pending push notifications and their
		// stored copies.
		GCMIntentService.cancelNotifications(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Only request code 1 with RESULT_OK opens the main screen, flagged as just
			// registered.
			case 1:
				if (resultCode == RESULT_OK)
				{
					openMainActivity(true);
				}
			break;
		}
	}

	private void openMainActivity(boolean isJustRegistered)
	{
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("lp_just_regged", isJustRegistered);
		startActivity(intent);
	}

    @Override
    public void onBackPressed() {

        // Default back handling runs only when the transition controller reports it did not handle
        // the press.
        boolean isParentHandled = TransitionController.getInstance().playFragmentTransition(this);
        if (!isParentHandled)
        {
            super.onBackPressed();
        }
    }
}
