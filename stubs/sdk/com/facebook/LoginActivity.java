// Stand-in for com.facebook.LoginActivity of the Facebook Android SDK 3.x: the activity a Session
// starts for result to log a user in (declared in the manifest as the SDK requires). No Facebook
// user is signed in on this device and none can sign in here, so it answers at once the way the
// SDK's login does when the user backs out: RESULT_CANCELED, which the host activity hands to
// Session.onActivityResult.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
