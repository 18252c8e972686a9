package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

/**This binding executes the specified callback only while the trailingState is visible*/
final class TrailingStateBinding extends VisibilityBinding
{

	public TrailingStateBinding(Consumer<View> onTrailingStateChanged)
	{
		super(onTrailingStateChanged);
	}

	/**
	 * Passes the change on only when the trailing state is visible
	 */
	@Override
	protected final void onVisibilityChanged(int leadingState, int trailingState, View target)
	{
		// Changes arriving while the trailing state is INVISIBLE or GONE are dropped, so the
		// handler does not run.
		if (trailingState == View.VISIBLE)
		{
			super.onVisibilityChanged(leadingState, trailingState, target);
		}
	}
}
