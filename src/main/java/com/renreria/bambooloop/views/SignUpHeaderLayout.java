/*
 * A header view that inflates its back button and heading from a layout resource into itself, then
 * applies the icon, heading visibility and heading text set in XML. The public setters change the
 * same child views later, so they rely on initialize having run, which the constructor ensures.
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

/**
 * Header with a back button and a heading text, inflated from {@link R.layout#sign_up_header}.
 */
public class SignUpHeaderLayout extends SuperRelativeLayout {

    private ImageView backButton;
    private TextView heading;

    public SignUpHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);

    }

    private void initialize(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come first, because the id and tag lookups and every attribute below act
        // on the inflated children.
        inflater.inflate(R.layout.sign_up_header, this);

        this.heading = (TextView) this.findViewById(R.id.sign_up_header_heading);
        // The back button is found by its tag string, not by id; a layout without that tag leaves
        // the field null.
        this.backButton = (ImageView) this.findViewWithTag(getResources().getString(R.string.tag_back_button));

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.SignUpHeaderLayout);
        // getIndexCount counts only the attributes that are actually set, so absent ones keep the
        // values from the layout.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            final int attr = a.getIndex(i);
            switch (attr) {
                case StyleableIds.SignUpHeaderLayout_backButtonIcon: {
                    Drawable drawable = a.getDrawable(attr);
                    ((ImageView) findViewWithTag(getResources().getString(R.string.tag_back_button)))
                            .setImageDrawable(drawable);
                    break;
                }

                case StyleableIds.SignUpHeaderLayout_headingVisible: {
                    boolean visibility = a.getBoolean(attr, true);
                    // Only false has an effect here; true leaves the heading as the layout defines
                    // it.
                    if (!visibility) {
                        heading.setVisibility(GONE);
                    }
                    break;
                }

                case StyleableIds.SignUpHeaderLayout_headingText: {
                    String header = a.getString(0);

                    setHeadingText(header);
                    break;
                }
            }
        }
        a.recycle();
    }

    public void setHeaderTextVisible(final boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden heading takes no layout space.
        this.heading.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeadingText(String text) {
        heading.setText(text);
    }

    public void setBackButtonSource(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }
}
