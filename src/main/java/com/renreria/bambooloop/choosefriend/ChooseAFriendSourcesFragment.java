/*
 * Lists the ways to add a contact and reacts to taps on them. Position 0 checks the network, then
 * starts a Facebook login through FacebookHelper unless one is already running.
 * FacebookLoginRunnable runs on success and FacebookSessionCallback on each session status change,
 * and both clear isLoginInProgress. Positions 1 and 2 send messages 227 and 225 with the
 * fragment's arguments.
 */
package com.renreria.bambooloop.choosefriend;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.Session;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.rest.ConnectivityMonitor;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;

public class ChooseAFriendSourcesFragment extends ChooseAFriendBaseFragment<Void> {
  
  /**
   * Blocks a second login from repeated taps. It is set before authAndGetUserInfo and reset by
   * FacebookLoginRunnable or FacebookSessionCallback, so it must stay visible to them in this
   * package.
   */
  boolean isLoginInProgress;

  @Override
  protected final int getActionId()
  {
    return 224;
  }

  @Override
  protected final int getLayoutResId()
  {
    return R.layout.add_a_new_contact_fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {

    View view = super.onCreateView(inflater, container, savedInstanceState);

    // Runs after super.onCreateView has built the view hierarchy that getContentView() returns.
    getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);

    return view;
  }

  @Override
  protected final ChooseAFriendBaseAdapter<Void> createAdapter()
  {
    return new ChooseAFriendSourcesAdapter(this, getActivity());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id)
  {
    switch (position)
    {
      case 0:
      {
        // Without a network the tap only shows the connection error and leaves isLoginInProgress
        // unchanged.
        if (!ConnectivityMonitor.isNetworkAvailable(getActivity()))
        {
          showConnectionError();
        }
        else
        {
          if (!isLoginInProgress)
          {
            isLoginInProgress = true;
            FacebookHelper facebookHelper = (FacebookHelper) getActivity().getSystemService(
                    "facebookHelper");
            Activity activity = getActivity();
            
            Runnable onSuccess = new FacebookLoginRunnable(this, facebookHelper);

            // The status callback from FacebookHelper is wrapped, so the wrapper clears the
            // in-progress flag before forwarding each status change to it.
            Session.StatusCallback statusCallback = FacebookHelper.createStatusCallback(getActivity(),
                  true);
            facebookHelper.authAndGetUserInfo(activity, onSuccess, null,
                  new FacebookSessionCallback(this, statusCallback));
          }
        }
        break;
      }
      // Go to address book
      case 1:
      {
        sendMessage(227, getArguments());
        break;
      }
      // Go to enter email
      case 2:
      {
        sendMessage(225, getArguments());
        break;
      }
      default:
      {
        break;
      }
    }
  }

}
