/*
 * Shows the user's Facebook friends as a selectable list and starts fetching them through the
 * FacebookHelper system service when the view is created. FacebookFriendsCallback receives the
 * friends and calls buildItemModels. That method makes one ListItemModel per friend, uses a cached
 * thumbnail file when one exists, and otherwise queues a download whose result
 * FacebookThumbnailCallback applies to the matching model. Tapping a row of view type 0 while
 * nothing is selected selects it and sends the friend as a not-suggested partner. Sending a
 * contact copies the selection's contact information in as its Facebook id and then clears the
 * selection.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.views.ChooseAFriendContentWrapperView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;
import com.renreria.bambooloop.views.adapter.ListItemModel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChooseAFriendFacebookFragment extends ChooseAFriendBaseFragment<CandidateExtra>
{
  /**
   * True when the preference flag under the friends-suggested key is not set; read in onCreateView
   * and handed to FacebookFriendsCallback.
   */
  private boolean showFacebookSuggestionHint;

  @Override
  protected final int getActionId()
  {
    return 230;
  }

  @Override
  protected final int getLayoutResId()
  {
    return R.layout.choose_a_friend_facebook;
  }

  @Override
  protected final ChooseAFriendBaseAdapter<CandidateExtra> createAdapter()
  {
    return new ChooseAFriendFacebookAdapter(this, getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    // Read before the fetch starts, so the callback gets the value as it stood when this view was
    // created.
    showFacebookSuggestionHint = !UserPreferences.getPreferencesFlag(
        getActivity(), "com.renreria.bambooloop.useraction.facebookfriendssuggested");
    View view = super.onCreateView(inflater, container, savedInstanceState);

    FacebookHelper facebookHelper = (FacebookHelper) getActivity().getSystemService(
        "facebookHelper");
    FacebookFriendsCallback facebookFriendsCallback =
        new FacebookFriendsCallback(this, showFacebookSuggestionHint);
    // The result arrives later through FacebookFriendsCallback.call, which drops it if the
    // fragment is no longer visible.
    facebookHelper.fetchFriends(facebookFriendsCallback);

    ChooseAFriendContentWrapperView wrapper =
        (ChooseAFriendContentWrapperView) view.findViewWithTag(getResources().getString(
            R.string.tag_choose_a_friend_content_view));
    // Makes the content wrapper fill its parent's height instead of keeping the height from the
    // layout.
    wrapper.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    return view;
  }

  @Override
  protected final void sendContactAction(Contact selectedContact)
  {
    // getSelectedItem() must be non-null here. The selected model's contact information is stored
    // as the Facebook id before the base class sends the contact.
    selectedContact.setFbId(getSelectedItem().getItem().getContactInformation());
    super.sendContactAction(selectedContact);
    // Clearing after the send lets onItemClick accept the next tap, since it only acts while
    // nothing is selected.
    setSelectedItem(null);
  }

  /**
   * Returns the models in the same order as items. Rows without a cached thumbnail start with the
   * missing-photo drawable and are updated when their download finishes.
   */
  List<ListItemModel<CandidateExtra>> buildItemModels(ArrayList<CandidateExtra> items)
  {
    ArrayList<ListItemModel<CandidateExtra>> listItems =
        new ArrayList<ListItemModel<CandidateExtra>>();
    // The LinkedHashMap keeps download jobs in list order, and filesWithOwners maps each target
    // file back to the model that should receive it.
    Map<URL, File> thumbnailJobs = new LinkedHashMap<URL, File>();
    Map<File, ListItemModel<CandidateExtra>> filesWithOwners =
        new HashMap<File, ListItemModel<CandidateExtra>>();
    for (final CandidateExtra item : items)
    {
      ListItemModel<CandidateExtra> listItem =
          new ListItemModel<CandidateExtra>(item, getMissingPhotoDrawable(), item.getAlias(), null);
      String thumbnailFileName = item.getContactInformation();
      // The cache file name is the thumbnail template filled with the contact information. Two
      // items with the same contact information therefore share one file, and the later item
      // replaces the earlier one in both maps.
      File thumbnail = new File(getActivity().getCacheDir(), //
          String.format(getString(R.string.facebook_thumbnail_fname_template), thumbnailFileName));
      listItems.add(listItem);
      if (thumbnail.exists())
      {
        listItem.setLeftDrawable(getAdapter().preparePicture(getMissingPhotoDrawable(),
            (BitmapDrawable) Drawable.createFromPath(thumbnail.getAbsolutePath()), true));
      }
      else
      {
        try
        {
          thumbnailJobs.put(new URL(item.getPhotoUri().toString()), thumbnail);
          filesWithOwners.put(thumbnail, listItem);
        }
        catch (MalformedURLException e)
        {
          // A photo URI that is not a valid URL is logged, and the item keeps the missing-photo
          // drawable.
          Log.e("ChooseAFriend", e.getMessage(), e);
        }
      }
    }
    FacebookThumbnailCallback facebookThumbnailCallback =
        new FacebookThumbnailCallback(this, filesWithOwners);

    // download the missing thumbnails; each finished file updates its list item
    getRequestHandle().download(thumbnailJobs, facebookThumbnailCallback);
    return listItems;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Only rows whose view type is 0 react, and only while no item is selected, so a second tap is
    // ignored until sendContactAction clears the selection.
    boolean isSuggestedFriendInactive =
        getAdapter().getItemViewType(position) == 0;
    if (isSuggestedFriendInactive && getSelectedItem() == null)
    {
      // super.onItemClick runs first. The candidate is then built from the model at the clicked
      // position, using its display text as the alias and its contact information as the id.
      super.onItemClick(parent, view, position, id);
      ListItemModel<CandidateExtra> listItem = getAdapter().getItem(position);
      String recipientAlias = listItem.getText().toString();
      String recipientFacebookId = listItem.getItem().getContactInformation();
      Candidate candidate = new Candidate(recipientAlias, recipientFacebookId);
      sendAddNotSuggestedPartner(candidate);
    }
  }

}
