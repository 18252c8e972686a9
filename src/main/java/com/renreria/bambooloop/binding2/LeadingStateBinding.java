package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.Consumer;

/**This binding executes the specified callback only while the leadingState is visible*/
final class LeadingStateBinding extends VisibilityBinding
{
	public LeadingStateBinding(Consumer<View> onLeadingStateChanged)
	{
		super(onLeadingStateChanged);
	}

	/**
	 * Passes the change on only when the leading state is visible
	 */
	@Override
	protected final void onVisibilityChanged(int leadingState, int trailingState, View target)
	{
		// Changes arriving while the leading state is INVISIBLE or GONE are dropped, so the
		// handler does not run.
		if (leadingState == View.VISIBLE)
		{
			super.onVisibilityChanged(leadingState, trailingState, target);
		}
	}
}
