/*
 * Wraps a Facebook session status callback so that every status change first clears the fragment's
 * login-in-progress flag, which lets the user start another login, and is then passed unchanged to
 * the wrapped callback.
 */
package com.renreria.bambooloop.choosefriend;

import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookSessionCallback implements Session.StatusCallback
{
  private Session.StatusCallback callback;

  private ChooseAFriendSourcesFragment fragment;

  FacebookSessionCallback(ChooseAFriendSourcesFragment fragment,
      Session.StatusCallback statusCallback)
  {
    this.fragment = fragment;
    this.callback = statusCallback;
  }

  @Override
  public final void call(Session session2, SessionState state2, Exception exception2)
  {
    fragment.isLoginInProgress = false;
    callback.call(session2, state2, exception2);
  }
}
