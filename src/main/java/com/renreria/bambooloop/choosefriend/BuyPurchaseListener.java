/*
 * Receives the result of a style-pack purchase. A failure enables the buy button again after one
 * second so the user can retry; any other result marks the pack as bought through
 * StoreDetailsFragment.onStylePurchased.
 */
package com.renreria.bambooloop.choosefriend;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.billing.PurchaseData;
import com.renreria.bambooloop.billing.iab.PurchaseFinishedListener;
import com.renreria.bambooloop.billing.PurchaseResult;
import com.renreria.bambooloop.data.StylePack;

final class BuyPurchaseListener implements PurchaseFinishedListener {
	private StoreDetailsFragment fragment;
    /**
     * Package-visible because EnableBuyImageRunnable reads it to enable the button again.
     */
    final ImageView buyImage;
    private StylePack stylePack;
    private TextView buyText;

    BuyPurchaseListener (StoreDetailsFragment fragment, ImageView buyBtnImage, StylePack pack, TextView buyBtnText) {
		this.fragment = fragment;
        this.buyImage = buyBtnImage;
        this.stylePack = pack;
        this.buyText = buyBtnText;
	}

	@Override
	public final void onPurchaseFinished(PurchaseResult result, PurchaseData data) {

        // A failing result with response code 7 is not treated as an error and takes the success
        // path, as does any non-failing result.
        if(result.isFailure() && result.getResponse() != 7) {
        	result.getResponse();
        	Log.e(StoreDetailsFragment.TAG, "Error purchasing: " + result);
        	fragment.handler.postDelayed(new EnableBuyImageRunnable(this), 1000L);
        } else {
        	// Stops onResume from replaying the card animations once a purchase has completed.
        	fragment.animateOnResume = false;
        	fragment.onStylePurchased(this.stylePack, this.buyText, this.buyImage);
        }
    }
}
