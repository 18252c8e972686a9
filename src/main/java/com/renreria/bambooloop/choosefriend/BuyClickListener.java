/*
 * Handles taps on the store buy button. It logs two analytics events, then asks the host's toolbar
 * controller to purchase the pack by its id, passing the listener that will receive the result.
 */
package com.renreria.bambooloop.choosefriend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.billing.iab.PurchaseFinishedListener;
import com.renreria.bambooloop.data.StylePack;

final class BuyClickListener implements View.OnClickListener {
	private StoreDetailsFragment fragment;
	private StylePack stylePack;
	private ImageView buyImage;
	private PurchaseFinishedListener listener;

	BuyClickListener(StoreDetailsFragment fragment, StylePack pack, TextView buyBtnText, ImageView buyBtnImage, PurchaseFinishedListener listener) {
		this.fragment = fragment;
		this.stylePack = pack;
		this.buyImage = buyBtnImage;
		this.listener = listener;
	}

	public final void onClick(View v) {
		
		Analytics.logEvent("BuyStylusButtonTap");
        Analytics.logEvent("StylePurchasedGesture");

        if(fragment.getLoopHost().getToolbarController().purchase(this.stylePack.getId(), this.listener)) {
        	// The image is disabled only when purchase returns true, which blocks repeated taps;
        	// BuyPurchaseListener enables it again after a failed purchase.
        	buyImage.setEnabled(false);
        }
	}
}
