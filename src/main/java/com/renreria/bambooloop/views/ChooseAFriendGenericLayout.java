package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;

/**
 * Inflates the shared choose-a-friend layout into itself, then fills the header found by tag with
 * the title and back-button drawable from XML. The header must be found before the attribute loop
 * uses it.
 */
public class ChooseAFriendGenericLayout extends SuperRelativeLayout {
    private SignUpHeaderLayout header;

    public ChooseAFriendGenericLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.choose_a_friend_generic_layout, this);

        // The header is located by a tag string from resources, so the inflated layout must give
        // the header that tag.
        header = (SignUpHeaderLayout) findViewWithTag(getContext().getResources().getString(R.string.tag_header));

        TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, StyleableIds.ChooseAFriendGenericLayout);

        int N = attributes.getIndexCount();
        for (int i = 0; i< N; ++i) {
            int attr = attributes.getIndex(i);
            switch (attr) {
                case StyleableIds.ChooseAFriendGenericLayout_headerTitle:
                    header.setHeadingText(attributes.getString(attr));
                    break;
                case StyleableIds.ChooseAFriendGenericLayout_backButtonSource:
                    header.setBackButtonSource(attributes.getDrawable(attr));
                    break;
            }
        }
        attributes.recycle();

        // With splitting off, a multi-touch gesture is not divided among different children.
        setMotionEventSplittingEnabled(false);
    }
}
