/*
 * Supplies the three fixed rows of the source list shown by ChooseAFriendSourcesFragment. getCount
 * is fixed at 3. getView inflates choose_a_friend_from_facebook_list_item for position 0,
 * choose_a_friend_from_address_book_item_view for 1 and choose_a_friend_from_enter_email_list_item
 * for 2, and passes each through the fragment's applyExtraPadding.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.views.ChooseAFriendListItemView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;

final class ChooseAFriendSourcesAdapter extends ChooseAFriendBaseAdapter<Void>
{
  private ChooseAFriendSourcesFragment fragment;

  ChooseAFriendSourcesAdapter(ChooseAFriendSourcesFragment fragment, Context context)
  {
    super(context);
    this.fragment = fragment;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // convertView is never reused, so every call inflates a new view. A position outside 0 to 2
    // matches no case and returns null.
    View view = null;
    switch (position)
    {
      case 0:
      {
        // The position order here must match the switch in
        // ChooseAFriendSourcesFragment.onItemClick, which acts on positions 0, 1 and 2 in the same
        // order.
        LayoutInflater vi = LayoutInflater.from(fragment.getActivity());
        ChooseAFriendListItemView listItemView =
            (ChooseAFriendListItemView) vi.inflate(
                R.layout.choose_a_friend_from_facebook_list_item, null);
        view = fragment.applyExtraPadding(listItemView);
        break;
      }
      case 1:
      {
        LayoutInflater vi = LayoutInflater.from(fragment.getActivity());
        ChooseAFriendListItemView listItemView =
            (ChooseAFriendListItemView) vi.inflate(
                R.layout.choose_a_friend_from_address_book_item_view, null);
        view = fragment.applyExtraPadding(listItemView);
        break;
      }
      case 2:
      {
        LayoutInflater vi = LayoutInflater.from(fragment.getActivity());
        ChooseAFriendListItemView listItemView =
            (ChooseAFriendListItemView) vi.inflate(
                R.layout.choose_a_friend_from_enter_email_list_item, null);
        view = fragment.applyExtraPadding(listItemView);
        break;
      }
    }
    return view;
  }

  @Override
  public final int getCount()
  {
    // Fixed at three rows, one per case in getView; adding a row means changing both this count
    // and getView, and the click switch as well.
    return 3;
  }
}
