/*
 * Holds the photo rectangle, the drawing rectangle and a scale, which WritingEngine passes to the
 * native engine when it uploads a photo. Both rectangles start empty and scale stays 1.
 */
package com.renreria.bambooloop.writing.core;

import android.graphics.RectF;

public final class PhotoDrawingData
{
	private RectF mPhotoRect = new RectF(0, 0, 0, 0);
	private RectF mDrawingRect = new RectF(0, 0, 0, 0);
	private float scale = 1.0f;

	public PhotoDrawingData(@SuppressWarnings("unused") WritingEngine writingEngine)
	{
	}

	/**
	 * Writes into the existing RectF, so callers already holding getPhotoRect see the new bounds.
	 */
	public void resetPhotoRect(float x0, float y0, float x1, float y1)
	{
		mPhotoRect.left = x0;
		mPhotoRect.top = y0;
		mPhotoRect.right = x1;
		mPhotoRect.bottom = y1;
	}

	public RectF getPhotoRect()
	{
		return mPhotoRect;
	}

	public void setDrawingRect(float x0, float y0, float x1, float y1)
	{
		mDrawingRect.left = x0;
		mDrawingRect.top = y0;
		mDrawingRect.right = x1;
		mDrawingRect.bottom = y1;
	}
	public RectF getDrawingRect()
	{
		return mDrawingRect;
	}

	public float getScale()
	{
		return scale;
	}

	@Override
	public String toString() {
		return "";
	}
}
