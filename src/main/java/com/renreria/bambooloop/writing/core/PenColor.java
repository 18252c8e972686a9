/*
 * Defines a fixed palette of six pen colours, each holding a packed ARGB int and its red, green
 * and blue channels as floats scaled to the 0 to 1 range. WritingEngine.applyBrush reads those
 * floats to set the native brush, and COLORS lists the constants in declaration order.
 */
package com.renreria.bambooloop.writing.core;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;

import com.renreria.bambooloop.R;

public enum PenColor
{
	TOOL_COLOR_BLUE(0, 0xFF1CB7F6, R.drawable.img_color_01, R.drawable.img_color_marker_01),
	TOOL_COLOR_GREEN(1, 0xFF89AE00, R.drawable.img_color_02, R.drawable.img_color_marker_02),
	TOOL_COLOR_YELLOW(2, 0xFFE2B800, R.drawable.img_color_03, R.drawable.img_color_marker_03),
	TOOL_COLOR_RED(3, 0xFFBF0058, R.drawable.img_color_04, R.drawable.img_color_marker_04),
	TOOL_COLOR_BLACK(4, 0xFF000000, R.drawable.img_color_05, R.drawable.img_color_marker_05),
	TOOL_COLOR_WHITE(5, 0xFFFFFFFF, R.drawable.img_color_06, R.drawable.img_color_marker_06);

	private int mColorValue;
	private float mRed;
	private float mGreen;
	private float mBlue;

	/**
	 * Only value is kept; id, drawableId and text are not stored in any field.
	 */
	PenColor(@SuppressWarnings("unused") int id, int value, @SuppressWarnings("unused") int drawableId, @SuppressWarnings("unused") int text) {
		mColorValue = value;
		mRed = Color.red(value);
		mGreen = Color.green(value);
		mBlue = Color.blue(value);

		@SuppressWarnings("unused")
		ColorMatrixColorFilter m = new ColorMatrixColorFilter(new float[]{
			0, 0, 0, 0, mRed,
			0, 0, 0, 0, mGreen,
			0, 0, 0, 0, mBlue,
			0, 0, 0, 1, 0
		});

		// Channels are read as 0 to 255 and divided only after the matrix is built, so each getter
		// returns 0 to 1; for 0xFFFFFFFF every channel goes from 255 to 1.0f.
		mRed /= 255.0f;
		mGreen /= 255.0f;
		mBlue /= 255.0f;
	}

	public float getRed()
	{
		return mRed;
	}

	public float getGreen()
	{
		return mGreen;
	}

	public float getBlue()
	{
		return mBlue;
	}

	public int getColorValue()
	{
		return mColorValue;
	}

	public static PenColor COLORS[] = new PenColor[] {
			TOOL_COLOR_BLUE,
			TOOL_COLOR_GREEN,
			TOOL_COLOR_YELLOW,
			TOOL_COLOR_RED,
			TOOL_COLOR_BLACK,
			TOOL_COLOR_WHITE
	};
}
