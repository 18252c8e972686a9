/*
 * Feeds the Facebook friend list of ChooseAFriendFacebookFragment. While items are not yet set, or
 * are set but empty, it shows a single placeholder row instead. getCount always reports at least
 * one row, and getItemViewType gives the unset row its own type. getView chooses between a loading
 * view from the fragment, a centered no-friends message and a normal recycled row, and every
 * returned view passes through the fragment's applyExtraPadding.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;

final class ChooseAFriendFacebookAdapter extends ChooseAFriendBaseAdapter<CandidateExtra>
{
  private ChooseAFriendFacebookFragment fragment;

  public ChooseAFriendFacebookAdapter(ChooseAFriendFacebookFragment fragment2, Context context)
  {
    super(context);
    this.fragment = fragment2;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = null;
    // Both flags need a count of zero, so a non-empty list always reaches the normal row branch;
    // the two differ only in whether itemsAreSet() reports true.
    boolean showPreloader = !itemsAreSet() && getItemCount() == 0;
    boolean showEmptyList = itemsAreSet() && getItemCount() == 0;
    if (showEmptyList)
    {
      LayoutInflater inflator =
          (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      TextView textView = (TextView) inflator.inflate(R.layout.info_text_view, null);
      textView.setGravity(Gravity.CENTER);
      textView.setText(fragment.getString(R.string.choose_contact_no_facebook_friends));
      view = fragment.applyExtraPadding(textView);
    }
    else if (showPreloader)
    {
      view = fragment.createPreloaderView();
    }
    else
    {
      view = fragment.applyExtraPadding(createOrConvert(position, convertView));
    }
    return view;
  }

  @Override
  public final int getItemViewType(int position)
  {
    // Before items are set, the lone placeholder row reports type 3 rather than the base adapter's
    // type for that position.
    return itemsAreSet() ? super.getItemViewType(position) : 3;
  }

  @Override
  public final int getCount()
  {
    // Returns 1 while items are unset or empty, so the list still has one row for the preloader or
    // the empty message; for example 0 set items gives 1, and 5 gives 5.
    return itemsAreSet() && super.getCount() > 0 ? super.getCount() : 1;
  }
}
