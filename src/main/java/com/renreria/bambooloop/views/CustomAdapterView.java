/*
 * Holds the selection positions and flags that subclasses in this package read and write directly,
 * and the three item listeners. Subclasses supply the adapter and selection. The item lookups
 * return fallback values when there is no adapter or the position is negative, and otherwise go to
 * the adapter. performItemClick calls the click listener with a click sound.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Base of the app's adapter-backed views. It keeps AdapterView's selection state and item listeners,
 * but is a plain ViewGroup, so subclasses may add and remove their own children.
 */
public abstract class CustomAdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Same shape as AdapterView's listeners, but typed on this class, since it is not an
	 * AdapterView.
	 */
	public interface OnItemClickListener {
		void onItemClick(CustomAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CustomAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(CustomAdapterView<?> parent);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(CustomAdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Package-private so subclasses in this package use it directly; INVALID_POSITION (-1) until a
	 * subclass sets a position.
	 */
	int selectedPosition = AdapterView.INVALID_POSITION;

	int nextSelectedPosition = AdapterView.INVALID_POSITION;

	int oldSelectedPosition = AdapterView.INVALID_POSITION;

	boolean dataChanged;

	boolean blockLayoutRequests;

	private OnItemClickListener onItemClickListener;

	private OnItemSelectedListener onItemSelectedListener;

	private OnItemLongClickListener onItemLongClickListener;

	public CustomAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/**
	 * Subclasses record the result through setSelectedPositionInt and setNextSelectedPositionInt.
	 */
	public abstract void setSelectedPosition(int position);

	/**
	 * Only stores the value: no layout, redraw or listener call follows.
	 */
	protected void setSelectedPositionInt(int position) {
		selectedPosition = position;
	}

	protected void setNextSelectedPositionInt(int position) {
		nextSelectedPosition = position;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	/**
	 * Calls the click listener, if any, with a click sound; true when a listener was called.
	 */
	public boolean performItemClick(View view, int position, long id) {
		// Without a listener no sound plays either.
		if (onItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/**
	 * Positions are the adapter's own, heading views included.
	 */
	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		// A negative position, such as INVALID_POSITION, gives null; a position past the end goes
		// to the adapter unchecked.
		return (adapter == null || position < 0) ? null : adapter.getItem(position);
	}

	public long getItemIdAtPosition(int position) {
		T adapter = getAdapter();
		// INVALID_ROW_ID is the fallback here, for the same cases as getItemAtPosition.
		return (adapter == null || position < 0) ? AdapterView.INVALID_ROW_ID : adapter.getItemId(position);
	}

	public int getItemViewTypeAtPosition(int position) {
		T adapter = getAdapter();
		// IGNORE_ITEM_VIEW_TYPE is the fallback for no adapter or a negative position.
		return (adapter == null || position < 0) ? Adapter.IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position);
	}
}
