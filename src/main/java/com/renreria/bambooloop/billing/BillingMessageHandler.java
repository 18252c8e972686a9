/*
 * Forwards activity results that arrive as dispatcher messages to the billing helper, which is
 * held weakly so the handler never keeps it alive.
 */
package com.renreria.bambooloop.billing;

import android.content.Intent;
import android.os.Message;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.billing.iab.IabHelper;
import com.renreria.bambooloop.dispatch.LoopContextHandler;

import java.lang.ref.WeakReference;

final class BillingMessageHandler extends LoopContextHandler {
	
	private WeakReference<IabHelper> helperRef;
	
	public BillingMessageHandler(final LoopHost aContext, IabHelper helper) {
		super(aContext);
		this.helperRef = new WeakReference<IabHelper>(helper); 
	}
	
	/**
	 * Passes activity results of purchase requests on to the billing helper.
	 */
	@Override
	public final void handleMessageInContext(final LoopHost aContext, final Message msg) {
		final IabHelper helper = this.helperRef.get();
		if(null==helper){
			// If the helper was collected, the message is dropped after a stack trace is printed.
			new RuntimeException("No IabHelper!!!").printStackTrace();
		} else {
            switch (msg.what) {
                // activity result
                case 7:
                    switch (msg.arg1) {
                        // purchase request code
                        case 3:
                            // Code 7 carries an activity result; arg1 is the request code, and
                            // only 3, the code PurchaseManager passes to launchPurchaseFlow, is
                            // forwarded.
                            helper.handleActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
                            break;
                    }
                    break;
            }
        }
	}

}
