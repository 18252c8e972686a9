/*
 * Background drawable for the list divider built in ChooseAFriendBaseFragment.createDividerView:
 * it draws one horizontal line across the view's full width at half its height.
 */
package com.renreria.bambooloop.choosefriend;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

final class DividerDrawable extends Drawable {

	private View view;
	private Paint paint;

	DividerDrawable(ChooseAFriendBaseFragment chooseAFriendBaseFragment, View view, Paint paint) {
		super();
		this.view = view;
		this.paint = paint;

	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
	}

	@Override
	public final void setAlpha(int alpha) {
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public final void draw(Canvas canvas) {
		// Coordinates come from the view, not from the drawable's bounds; in a view 16 px tall the
		// line sits at y 8.
		canvas.drawLine(0, view.getHeight() / 2, view.getWidth(), view.getHeight() / 2, paint);
	}
};
