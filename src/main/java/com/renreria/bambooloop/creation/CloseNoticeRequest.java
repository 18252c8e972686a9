/*
 * Handles the bitmap from a close-from-writing thumbnail load. It cancels the pending message 35
 * fallback, lets the parent request handle the bitmap, then clears the current message.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Bitmap;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.viewmodels.LoopViewModel;

final class CloseNoticeRequest extends LoopViewModel.BitmapNavigationRequest {
	
	private CreationModeHandler owner;

	CloseNoticeRequest(CreationModeHandler handler, LoopHost activity, int res) {
		super(activity, 33);
		this.owner = handler;
	}
	
	@Override
	public final void call(Bitmap bmp) {
		owner.removeMessages(35);
		super.call(bmp);
		owner.clearCurrentMessage();
	}
}
