/*
 * Enables the listener's buy image again; it is posted with a delay after a failed purchase so the
 * user can retry.
 */
package com.renreria.bambooloop.choosefriend;

final class EnableBuyImageRunnable implements Runnable {
	private BuyPurchaseListener listener;

	EnableBuyImageRunnable(BuyPurchaseListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.buyImage.setEnabled(true);
	}
}
