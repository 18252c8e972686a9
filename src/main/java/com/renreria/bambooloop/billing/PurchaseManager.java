/*
 * Runs in-app billing for paid style packs. setUp creates the billing helper and watches
 * connectivity; once connected, the helper is set up and the inventory is queried. The query
 * result copies price, store availability and purchase state onto each paid StylePack, saves any
 * changed purchase state and notifies the PurchaseListeners. purchase shows a wait screen and
 * launches the flow with a per-user developer payload. On completion it checks that payload,
 * reports the purchase and sends the receipt in a profile update. The inventoryLoaded and
 * setupInProgress flags, shared by the listeners, keep setup and the query from starting twice.
 */
package com.renreria.bambooloop.billing;

import android.os.Message;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.billing.iab.IabHelper;
import com.renreria.bambooloop.billing.iab.Inventory;
import com.renreria.bambooloop.billing.iab.InventoryFinishedListener;
import com.renreria.bambooloop.billing.iab.ProductDetails;
import com.renreria.bambooloop.billing.PurchaseData;
import com.renreria.bambooloop.billing.iab.PurchaseFinishedListener;
import com.renreria.bambooloop.billing.PurchaseResult;
import com.renreria.bambooloop.billing.iab.SetupFinishedListener;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.config.Configuration2;
import com.renreria.bambooloop.data.StoreData;
import com.renreria.bambooloop.data.StylePack;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.Receipt;
import com.renreria.bambooloop.data.gson.UserProfileUpdate;
import com.renreria.bambooloop.rest.ConnectivityMonitor;
import com.renreria.bambooloop.rest.RestRequestManager;

import lib.core.util.StreamUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager implements Disposable{

	/**
	 * On a true (connected) value it starts setup, or goes straight to the query when setup is
	 * done, unless loading is finished or already under way. Once the inventory is loaded, it
	 * unregisters itself.
	 */
	Consumer<Boolean> inventoryListener = new Consumer<Boolean>() {
		@Override
		public void call(final Boolean object) {
			if((boolean)object && !inventoryLoaded && !setupInProgress){
				if(helper.isSetupDone()){
					setupInProgress = true;
					helper.queryInventoryAsync(true, context.getStylePackManager().getPaidPacksIds(), queryListener);
				} else {
					setupInProgress = true;
					helper.startSetup(setupListener);
				}
			} else if (inventoryLoaded){
				ConnectivityMonitor cm = context.getStrokeRecorder();
				if(cm!=null){
					cm.removeListener(this);
				}
			}
		}
	};
	IabHelper helper;
	
	SetupFinishedListener setupListener = new SetupFinishedListener() {
		public void onSetupFinished(PurchaseResult result) {
			// Clearing setupInProgress lets the next connectivity event retry setup.
			if (!result.isSuccess()) {
				setupInProgress = false;
				Log.e(TAG, "Problem setting up in-app billing: " + result);
			} else {
				helper.queryInventoryAsync(true, context.getStylePackManager().getPaidPacksIds(), queryListener);
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	InventoryFinishedListener queryListener = new InventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(PurchaseResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
			} else {
				for (String id : context.getStylePackManager().getPaidPacksIds()) {
					ProductDetails productDetails = inventory.getProductDetails(id);
					StylePack style = context.getStylePackManager().getStylePack(id);
					if (productDetails != null && style != null) {
						style.setPrice(productDetails.getPrice());
						style.setAvailableInStore(true);
						boolean isPurchased = inventory.hasPurchase(id);

						// StoreData is saved only when the purchase state changed, so an unchanged
						// inventory writes nothing.
						if (style.isPurchased() != isPurchased) {
							style.setPurchased(isPurchased);
							StoreData data = new StoreData(style.getId(), isPurchased);
							context.getViewportController().saveStoreData(data);
						}
					}
                    setupInProgress = false;
                    inventoryLoaded = true;
                    // With the inventory loaded, connectivity changes no longer need to trigger a
                    // query.
                    ConnectivityMonitor cm = context.getStrokeRecorder();
                    if(cm!=null){
                        cm.removeListener(inventoryListener);
                    }
					for (PurchaseListener listener : listeners) {
						listener.onPurchaseUpdate();
					}
				}
			}
		}
	};

    // Controller methods
	private BillingMessageHandler helperHandler;
	
	static final String TAG = PurchaseManager.class.getSimpleName();
	LoopHost context;
	/**
	 * inventoryLoaded turns true after a successful query; setupInProgress is true from starting
	 * setup until setup fails or a query succeeds.
	 */
	boolean inventoryLoaded, setupInProgress;
	List<PurchaseListener> listeners = new ArrayList<PurchaseListener>();
	
	public PurchaseManager(LoopHost context){
		this.context = context;
        this.inventoryLoaded = false;
        this.setupInProgress = false;
	}
	
	public void setUp(){			
		// With the store disabled nothing is created, so helper and helperHandler stay null.
		if(!Configuration2.getInstance().storeDisabled) {
			// base64-encoded public key of the app's store license
			helper = new IabHelper(context.asContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");

			context.getStrokeRecorder().addListener(inventoryListener);
			
			
			// If the host is already connected, setup starts now; otherwise the connectivity
			// listener starts it later.
			if(context.getStrokeRecorder().isConnected() && !setupInProgress){
				setupInProgress = true;
				helper.startSetup(setupListener);
			}

            helperHandler = new BillingMessageHandler(context, helper);
        }
		
	}
	
	public boolean isSubscriptionAvailable(int what){
        // False until setUp has created the handler; 7 is the activity-result message code
        // BillingMessageHandler acts on.
        return helperHandler != null && helperHandler.addSubscription(7);
	}
	
	public boolean isInventoryLoaded(){
		return inventoryLoaded;
	}
	
	public boolean purchase(String item, PurchaseFinishedListener listener){
		final String payloadData = buildDeveloperPayload(item);

		boolean ok = false;
		try {
			// show please wait screen
			Message msg = TransitionController.createFinishMessage(context.asContext(), 101);
			context.getDispatcher().dispatchMessage(msg);
			PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener() {

				@Override
				public void onPurchaseFinished(PurchaseResult result, PurchaseData data) {
					// hide please wait screen
					Message msg = TransitionController.createFinishMessage(context.asContext(), 102);
					context.getDispatcher().dispatchMessage(msg);
					// A successful purchase whose returned payload differs from one rebuilt from
					// its SKU is only logged, and the caller's listener is not told.
					if (result.isSuccess() && !buildDeveloperPayload(data.getSku()).equals(data.getDeveloperPayload())) {
						Log.e(TAG, "Error purchasing. Authenticity verification failed.");
					}else{
						listener.onPurchaseFinished(result,data);
						if(result.isSuccess()){
							// report analytics event
							String sku = data.getSku();
							// The reported id is the last dot-separated part of the SKU: a.b.pack1
							// gives pack1, and a SKU without a dot is used whole because
							// lastIndexOf returns -1.
							int index = sku.lastIndexOf(".");
							String id = sku.substring(index+1);							
							Analytics.logStylePurchased(id);
							
							//update user profile with receipt
							Receipt[] r = new Receipt[1];
							r [0] = new Receipt(data);
							UserPreferences prefs = UserPreferences.getInstance(context.asContext());
							UserProfileUpdate up = new UserProfileUpdate();
							up.setDisplayName(prefs.getUserData("com.renreria.bambooloop.ud.display.name"));
							up.setPhoto(prefs.getUserData("com.renreria.bambooloop.ud.photo.name"));
							up.setReceipt(r);
							context.getDispatcher().dispatchMessage(RestRequestManager.createUserProfileUpdateMessage(R.id.rest_user_profile_update_action, up));
						}
					}
				}
			};
			
			// Request code 3 is the one BillingMessageHandler matches to route the activity result
			// back to the helper.
			helper.launchPurchaseFlow(context, item, "inapp", 3, purchaseListener, payloadData);
			ok = true;
		}
		catch (Exception e) {
			Log.e(TAG, "Error starting purchase.");
			// hide please wait screen
			Message msg = TransitionController.createFinishMessage(context.asContext(), 102);
			context.getDispatcher().dispatchMessage(msg);
			e.printStackTrace();
		}

		
		// True only means the flow was launched; the outcome arrives through the listener.
		return ok;
	}
	
	/**
	 * Hashes the user's blid and the SKU separately, then hashes their concatenation. The value
	 * depends only on the user and the SKU, so it can be rebuilt from the returned SKU for the
	 * check in purchase.
	 */
	private String buildDeveloperPayload(String id){
		final String blid = UserPreferences.getInstance(context.asContext()).getUserData("com.renreria.bambooloop.ud.blid");
		final String hash = StreamUtils.hash(id);
		final String devPayload = StreamUtils.hash(StreamUtils.hash(blid) + hash);
		return devPayload;
	}
	
	@Override
	public void dispose() {
		// Unregisters from connectivity first so that no setup or query starts during teardown;
		// listeners and context are null afterwards, so the manager cannot be reused.
		context.getStrokeRecorder().removeListener(inventoryListener);
		if(helper!=null){
			helper.dispose();
			helper=null;
		}
		listeners.clear();
		listeners=null;
		context = null;
	}
	
	public void addListener(PurchaseListener listener){
		// Null is ignored; a listener added twice is notified twice and must be removed twice.
		if(listener!=null){
			listeners.add(listener);
		}
	}
	
	public void removeListener(PurchaseListener listener){
		if(listener!=null){
			listeners.remove(listener);
		}
	}

}
