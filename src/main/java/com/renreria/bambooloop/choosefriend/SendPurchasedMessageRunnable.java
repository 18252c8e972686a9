/*
 * Closes the details screen with the purchased pack's id; onStylePurchased posts it 1.5 seconds
 * after a successful purchase.
 */
package com.renreria.bambooloop.choosefriend;

import com.renreria.bambooloop.data.StylePack;

final class SendPurchasedMessageRunnable implements Runnable {
	private StoreDetailsFragment fragment;
	private StylePack stylePack;

	SendPurchasedMessageRunnable(StoreDetailsFragment fragment, StylePack pack) {
		this.fragment = fragment;
		this.stylePack = pack;
	}

	public final void run() {
		this.fragment.closeDetails(this.stylePack.getId());
	}
}
