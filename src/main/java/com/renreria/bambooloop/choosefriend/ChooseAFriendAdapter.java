/*
 * Supplies the recipient list rows for ChooseAFriendFragment. It reads the fragment's
 * contactsLoaded flag and head item models to decide how many rows exist, what type each row has
 * and which view to build. Positions 1 and 2 are fixed as the new-contact entry and the divider.
 * Until contacts load, one extra row past the head models shows a preloader, and every other row
 * reports type 3.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.views.ChooseAFriendListItemView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;

final class ChooseAFriendAdapter extends ChooseAFriendBaseAdapter<MessageTarget> {

    /**
     * Source of the loading flag and the head models, and of the divider, preloader and padding
     * helpers used to build rows.
     */
    private ChooseAFriendFragment fragment;

    public ChooseAFriendAdapter(ChooseAFriendFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View resultView;

        switch (getItemViewType(position)) {
            default:
                // Before loading, getCount adds one row past the head models. For example, 3 head
                // models give 4 rows, and position 3 becomes the preloader.
                if (!fragment.contactsLoaded && position >= fragment.getItemModels().size()) {
                    resultView = fragment.createPreloaderView();
                } else {
                    resultView = fragment.applyExtraPadding(
                            createOrConvert(position, convertView));
                }
                break;
            case 1:
                // divider row
                resultView = fragment.createDividerView();
                break;
            case 2:
                // new contact entry
                resultView = fragment.applyExtraPadding(
                        (ChooseAFriendListItemView)
                                LayoutInflater.from(fragment.getActivity())
                                        .inflate(R.layout.choose_a_friend_new_contact_item_view,
                                                null));
                break;
        }
        return resultView;
    }

    @Override
    public final int getCount() {
        // Until contacts load, the count is the head models plus one preloader row; after that the
        // base adapter decides.
        return fragment.contactsLoaded
                ? super.getCount() : fragment.getItemModels().size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        int resultType;
        switch (position) {
            default:
                // Type 3 marks every row except 1 and 2 before loading. getView sends it through
                // the default branch, and onItemClick ignores it because it only acts on type 0.
                resultType = !fragment.contactsLoaded ? 3 : super.getItemViewType(position);
                break;
            case 1:
                resultType = 2;
                break;
            case 2:
                resultType = 1;
                break;
        }
        return resultType;
    }


}
