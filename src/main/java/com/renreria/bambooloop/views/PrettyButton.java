/*
 * An ImageButton with no behaviour of its own; each of its three constructors passes its arguments
 * to the matching ImageButton constructor.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class PrettyButton extends ImageButton {

	public PrettyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PrettyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PrettyButton(Context context) {
		super(context);
	}
	
}
