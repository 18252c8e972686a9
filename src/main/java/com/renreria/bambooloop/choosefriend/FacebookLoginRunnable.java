/*
 * Runs after a successful Facebook login started from ChooseAFriendSourcesFragment. It stores the
 * access token in user preferences when none is stored yet and merges the open session's
 * permissions into the stored permission list. It then clears the fragment's login flag and sends
 * message 229 with the fragment's arguments.
 */
package com.renreria.bambooloop.choosefriend;

import com.facebook.Session;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.util.FacebookHelper;

import java.util.List;

final class FacebookLoginRunnable implements Runnable
{
  private FacebookHelper facebookHelper;
  private ChooseAFriendSourcesFragment fragment;

  FacebookLoginRunnable(ChooseAFriendSourcesFragment fragment, FacebookHelper facebookHelper)
  {
    this.fragment = fragment;
    this.facebookHelper = facebookHelper;
  }

  @Override
  public final void run()
  {
    UserPreferences preferences = UserPreferences.getInstance(fragment.getActivity());
    // A token already stored is never overwritten here.
    if (facebookHelper.getAccessToken(fragment.getActivity()) != null
        && preferences.getUserData("com.renreria.bambooloop.ud.fb.token") == null)
    {
      preferences
          .setUserData("com.renreria.bambooloop.ud.fb.token", facebookHelper.getAccessToken(
              fragment.getActivity()));
    }
    List<String> prefpermissions =
        preferences.getPreferencesList("com.renreria.bambooloop.ud.fb.permissions");

    List<String> permissions = null;
    if (FacebookHelper.isSessionOpen())
    {
      Session session = Session.getActiveSession();
      permissions = session.getPermissions();
    }
    // Merging appends to the stored list in place and skips permissions it already holds; for
    // example, stored [a, b] and session [b, c] give [a, b, c]. With no stored list, the session
    // list is used as is, which is null when no session is open.
    List<String> newpermissions = prefpermissions;
    if (newpermissions != null)
    {
      if (permissions != null)
      {
        for (String permission : permissions)
        {
          if (!newpermissions.contains(permission))
          {
            newpermissions.add(permission);
          }
        }
      }
    }
    else
    {
      newpermissions = permissions;
    }
    preferences.setPreferencesDataList("com.renreria.bambooloop.ud.fb.permissions", newpermissions);
    fragment.isLoginInProgress = false;
    fragment.sendMessage(229, fragment.getArguments());
  }
}
