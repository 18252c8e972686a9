/*
 * Runnable that recycles one bitmap when run, then drops its reference.
 */
package com.renreria.bambooloop.popup;

import android.graphics.Bitmap;

/**
 * Trivial bitmap recycle runnable.
 */
final class RecycleTask implements Runnable {
	private Bitmap bitmap;

	public RecycleTask(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		bitmap.recycle();
		bitmap = null;
	}
	
}
