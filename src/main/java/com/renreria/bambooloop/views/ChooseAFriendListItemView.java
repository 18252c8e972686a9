/*
 * Shows one list row: a left image, text and a right image inside an inflated layout. Rows built
 * from XML take their content from attributes. Rows built in code from a ListItemModel pass a null
 * AttributeSet, so the attribute path is skipped and the model's values are applied.
 * set(ListItemModel) rebinds a row that has already been inflated.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.views.adapter.ListItemModel;

public class ChooseAFriendListItemView extends SuperRelativeLayout {
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView textView;

    public ChooseAFriendListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {

        Drawable leftImageDrawable = null;
        Drawable rightImageDrawable = null;
        CharSequence text = null;

        // A null AttributeSet means the row is being built in code, so inflation is left to the
        // ListItemModel constructor.
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(
                    attrs, StyleableIds.ChooseAFriendListItemView, 0, 0);

            int N = attributes.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = attributes.getIndex(i);
                switch (attr) {
                    case StyleableIds.ChooseAFriendListItemView_leftDrawable:
                        leftImageDrawable = attributes.getDrawable(attr);
                        break;
                    case StyleableIds.ChooseAFriendListItemView_textString:
                        text = attributes.getText(attr);
                        break;
                    case StyleableIds.ChooseAFriendListItemView_rightDrawable:
                        rightImageDrawable = attributes.getDrawable(attr);
                        break;
                }
            }

            // Inflation happens here on the XML path, so each construction path inflates the
            // layout only once.
            initAndSet(leftImageDrawable, text, rightImageDrawable);

            attributes.recycle();
        }
    }

    /**
     * Delegating with null attrs skips attribute parsing; initAndSet then inflates the layout and
     * applies the model's values.
     */
    public ChooseAFriendListItemView(Context context, ListItemModel<?> element) {
        this(context, (AttributeSet) null);
        initAndSet(element.getLeftDrawable(), element.getText(), element.getRightDrawable());
    }

    /**
     * Reuses an existing row, so it needs the child views already found by initAndSet.
     */
    public void set(ListItemModel<?> element) {
        set(element.getLeftDrawable(), element.getText(), element.getRightDrawable());
    }

    /**
     * Inflates the row into this layout, caches its three children, then binds the given values.
     */
    private void initAndSet(Drawable leftImageDrawable, CharSequence text, Drawable rightImageDrawable) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.choose_a_friend_list_item_view, this);

        leftImage = (ImageView) findViewById(R.id.list_item_left_image);
        rightImage = (ImageView) findViewById(R.id.list_item_right_image);
        textView = (TextView) findViewById(R.id.list_item_text);

        set(leftImageDrawable, text, rightImageDrawable);
    }

    private void set(Drawable leftImageDrawable, CharSequence text, Drawable rightImageDrawable) {
        leftImage.setImageDrawable(leftImageDrawable);
        textView.setText(text);
        rightImage.setImageDrawable(rightImageDrawable);
    }
}
