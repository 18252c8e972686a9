/*
 * Receives the result of the Facebook friends fetch started by ChooseAFriendFacebookFragment and
 * turns it into list rows, but only while the fragment is still visible. A null result is logged
 * with the last response's error, and a dialog is shown unless that error came from a cancelled
 * operation. A non-null result is sorted by name and turned into CandidateExtra objects, each with
 * a Graph picture URL built from the user id. These go through buildItemModels and into the
 * adapter, and when the hint flag is set a friends-suggested message is dispatched first.
 */
package com.renreria.bambooloop.choosefriend;

import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.util.FlingScroller;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FacebookFriendsCallback implements Consumer
{

  /**
   * Captured in onCreateView, so it keeps that value even if the preference changes while the
   * fetch runs.
   */
  private boolean showFacebookSuggestionHint;

  private ChooseAFriendFacebookFragment fragment;

  FacebookFriendsCallback(ChooseAFriendFacebookFragment fragment, boolean showFacebookSuggestionHint)
  {
    this.fragment = fragment;
    this.showFacebookSuggestionHint = showFacebookSuggestionHint;
  }

  @Override
  public final void call(Object param)
  {
    // The parameter is expected to be a List of GraphUser or null; an argument that is not a List
    // makes this cast throw.
    @SuppressWarnings("unchecked")
    List<GraphUser> result = (List<GraphUser>) param;
    // Results that arrive after the fragment stopped being visible are dropped along with their
    // errors.
    if (fragment.isVisible())
    {
      if (result == null)
      {
        FacebookHelper facebookHelper =
            (FacebookHelper) fragment
                .getActivity()
                .getSystemService("facebookHelper");
        Response response = facebookHelper.getLastResponse();

        Log.e("ChooseAFriend",
            "Facebook friends were null because "
                + (response.getError() != null ? response.getError().getErrorMessage() : null));
        // A cancelled operation is logged above but shows no dialog, and any other error shows the
        // operation_failed message. A null result with no error is only logged.
        if (response.getError() != null
            && !(response.getError().getException() instanceof FacebookOperationCanceledException))
        {
          String errorMessage =
              fragment.getActivity().getString(R.string.operation_failed);
          FlingScroller.createMessageDialog(fragment.getActivity(), errorMessage).show();
        }
      }
      else
      {
        if (showFacebookSuggestionHint)
        {
          fragment.getLoopHost().getDispatcher()
              .dispatchMessage(BlidMessageFactory.createFriendsSuggestedMessage(null));
        }
        // Sorting reorders the received list in place, and the loop keeps that order, so rows
        // appear in the order of FacebookHelper's name comparator.
        Collections.sort(result, FacebookHelper.getNameComparator());
        ArrayList<CandidateExtra> cfl = new ArrayList<CandidateExtra>();
        for (GraphUser user : result)
        {
          try
          {
            String name = user.getName();
            String id = user.getId();
            // Both the id and the contact information are the user id. The fragment later uses the
            // contact information as the thumbnail file name and as the Facebook id of a sent
            // contact.
            String contactInformation = user.getId();

            // build the picture URL from the user id
            String fakeUrl =
                String.format("https://graph.facebook.com/%s/picture", contactInformation);
            // If the URL cannot be built, MalformedURLException skips only that user, and the rest
            // of the list is still built.
            Uri pictureUri = Uri.parse(new URL(fakeUrl).toExternalForm());

            CandidateExtra candidate =
                new CandidateExtra(name, id, pictureUri, null);
            cfl.add(candidate);
          }
          catch (MalformedURLException e)
          {
            Log.e("ChooseAFriend", "Error converting facebook user to candidate extra!"
                + e.getMessage(), e);
          }
        }
        // buildItemModels also starts the thumbnail downloads, so rows appear first with the
        // missing-photo picture.
        List<ListItemModel<CandidateExtra>> models = fragment.buildItemModels(cfl);
        fragment.getAdapter().setItemModels(models);
      }
    }
  }

}
