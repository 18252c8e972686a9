/*
 * Builds a list row by inflating R.layout.list_button into this layout and then filling it from
 * the ListButton XML attributes. The button text is written to the row's text view. Each icon
 * attribute that is given sets that image and makes it visible. The public setters later change
 * the same child views, found by id, so they only work after the constructor has run initialize.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;

public class ListButton extends SuperRelativeLayout {

    public ListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        // The layout must be inflated before the attribute loop, because every case looks up a
        // child view by id inside it.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_button, this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ListButton);
        // Only attributes actually set in XML are visited, so a view with none of them keeps the
        // inflated layout unchanged.
        final int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // 0: button text, 1: left icon, 2: right icon
            switch (attr) {
                case StyleableIds.ListButton_buttonText:
                    String buttonText = a.getString(attr);
                    ((TextView) findViewById(R.id.list_button_text)).setText(buttonText);
                    break;
                case StyleableIds.ListButton_buttonLeftIcon:
                    Drawable leftIcon = a.getDrawable(attr);
                    ImageView left = (ImageView) findViewById(R.id.list_button_left_icon);
                    left.setImageDrawable(leftIcon);
                    // An icon is shown only when its attribute is present. Otherwise its
                    // visibility stays as the inflated layout defines it.
                    left.setVisibility(View.VISIBLE);
                    break;

                case StyleableIds.ListButton_buttonRightIcon:
                    Drawable rightIcon = a.getDrawable(attr);
                    ImageView right = (ImageView) findViewById(R.id.list_button_right_icon);
                    right.setImageDrawable(rightIcon);
                    right.setVisibility(View.VISIBLE);
                    break;
            }

        }
        // The TypedArray is released once all values have been copied into the child views.
        a.recycle();
    }

    public void setButtonText(String text){
        ((TextView) findViewById(R.id.list_button_text)).setText(text);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden text or icon takes no space in the row.
     */
    public void setButtonTextVisible(boolean visible){
        ((TextView) findViewById(R.id.list_button_text)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftIconVisible(boolean visible){
        findViewById(R.id.list_button_left_icon).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightIconVisible(boolean visible){
        findViewById(R.id.list_button_right_icon).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
