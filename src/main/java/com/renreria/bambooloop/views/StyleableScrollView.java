/*
 * Scroll view whose right padding is a custom attribute's dimension plus half the approximate
 * scrollbar thumb width, applied once in the constructor.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

public class StyleableScrollView extends ScrollView {

	public StyleableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

        AnimationFactory AnimationFactory = (AnimationFactory) context.getSystemService("loop_app_resources");

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.StyleableScrollView, 0, 0);
        final int N = a.getIndexCount();
        int paddingRight = 0;
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case StyleableIds.StyleableScrollView_paddingRight: {
                	// The attribute holds a resource id resolved through the context's resources
                	// service; a 20-pixel thumb and a resolved 30 give 10 + 30 = 40.
                	int a_padding = a.getResourceId(attr, -1);
                	int ss_width = context.getResources().getDimensionPixelSize(R.dimen.sign_up_scroll_view_thumb_width_approx);
                	int extra = ss_width / 2;
                	int semiExtra = AnimationFactory.getDimen(a_padding);
                	
                	paddingRight = extra + semiExtra;
                	break;
                }
                default: break;
            }
        }

        a.recycle();

        // Without the attribute paddingRight stays 0, replacing any right padding set in XML.
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }
}
