package com.renreria.bambooloop.popup;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.renreria.bambooloop.binding.Consumer;

/**
 * Allows to keep track of bitmap usages within one context. This is only useful if you know
 * that the bitmap references are only used in one single context, eg. only within one Fragment.
 */
public class BitmapRefCounter {
	private static final String TAG = BitmapRefCounter.class.getSimpleName();
	private Consumer<Runnable> recycler;
	/**
	 * Counts are keyed by hashCode, so bitmaps with equal hashes share one count.
	 */
	private SparseArray<Integer> counts = new SparseArray<Integer>();
	
	public BitmapRefCounter(Consumer<Runnable> recycler) {
		this.recycler = recycler;
	}
	
	public Bitmap acquire(Bitmap bitmap) {
		// The count is raised before the recycled check, so the count stays raised even when this
		// throws.
		adjustCount(bitmap, 1);
		if (bitmap.isRecycled()) {
			throw new RuntimeException("already recycled");
		}
		return bitmap;
	}
	
	public Bitmap release(Bitmap bitmap) {
		int hash = bitmap.hashCode();
		// Releasing a bitmap that is not tracked does nothing, so extra releases can never trigger
		// a recycle.
		if (counts.get(hash) != null) {
			adjustCount(bitmap, -1);
		}
		return bitmap;
	}

	private void adjustCount(Bitmap bitmap, int adjustment) {
		int hash = bitmap.hashCode();
		int count = counts.get(hash)!=null ? counts.get(hash) : 0;
		int newCount = count + adjustment;
		// A recycle is queued only when the count drops to zero or below. For example, 2→1 keeps
		// the bitmap and 1→0 recycles it.
		if (count > newCount && newCount <= 0) {
			recycler.call(new RecycleTask(bitmap));
		}
		if (newCount==0) {
			counts.remove(hash);
		} else {
			counts.put(hash, newCount);
		}
	}

	public void clear() {
		// This forgets every count without recycling anything.
		counts.clear();
	}

}
