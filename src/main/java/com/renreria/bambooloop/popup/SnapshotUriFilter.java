/*
 * Lets a snapshot URI pass when it belongs to a message next to the selected one, the next
 * conversation's current message, or the model's current message.
 */
package com.renreria.bambooloop.popup;

import android.net.Uri;

import com.renreria.bambooloop.callbacks.Filter;

final class SnapshotUriFilter implements Filter {
	
	private MessageSnapshotPresenter presenter;
	SnapshotUriFilter(MessageSnapshotPresenter p) { presenter=p; }

	public final boolean canPass(Object what) {
			// The argument must be a Uri; any other object fails the cast.
			Uri uri = (Uri)what;
			return presenter.matchesSelectedSnapshot(uri)
					|| presenter.matchesNextConversation(uri)
					|| presenter.matchesCurrentMessage(uri);
	}
};
