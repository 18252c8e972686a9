/*
 * A rectangle whose contains() accepts a point only inside one of the four corner squares whose
 * side is size, so the middle and the mid-edge bands are all rejected; the four-value and RectF
 * overloads test just the two given corners.
 */
package com.renreria.bambooloop.gesture;

import android.graphics.RectF;

class HollowRect extends RectF {
	private int size;

	HollowRect(int size) {
		this.size = size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	@Override
	public boolean contains(float x, float y) {
		// The x test and the y test must both pass; strict comparisons exclude the edges
		// themselves. With left=0, right=100, top=0, bottom=100 and size=10, point (5,5) passes
		// but point (5,50) fails.
		if (left < right && top < bottom && // check for empty first
				((left < x && left + size > x) || (right - size < x && right > x))
				&& ((top < y && top + size > y) || (bottom - size < y && bottom > y))) {
			return true;

		}
		return false;
	}

	@Override
	public boolean contains(float left, float top, float right, float bottom) {
		return contains(left, top) && contains(right, bottom);
	}

	@Override
	public boolean contains(RectF r) {
		return contains(r.left, r.top) && contains(r.right, r.bottom);
	}
}
