package com.renreria.bambooloop.actioncallbacks;

import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.creation.LoopMessageProcessor;
import com.renreria.bambooloop.network.rest.ResultListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Collect pending messages from backend.
 * 
 */
public final class GetPendingMessagesActionCallback implements ResultListener {
	/**
	 * Weak, so a late reply does not keep the host alive.
	 */
	private WeakReference<LoopHost> contextRef;
	
	/**
	 * Collect pending messages from backend.
	 * 
	 * @param aContext
	 */
	public GetPendingMessagesActionCallback(final LoopHost aContext) {
		this.contextRef = new WeakReference<LoopHost>(aContext);
	}
	
	@Override
	public final void onResult(final Object aResult, final boolean aOk) {
		final LoopHost ctx = this.contextRef.get();
		if (ctx != null && !ctx.isBusy()) {
			
			final LoopMessageProcessor processor = new LoopMessageProcessor(ctx);
			
			// REST request call
			if (aResult != null) {
				// aResult is treated as a list of messages; any other type throws
				// ClassCastException.
				final List messages = (List)aResult;
				
				// A non-null result with aOk false is dropped without logging.
				if (aOk) {
					// only process if sync not needed - otherwise wait for sync first
					if (!processor.checkSyncNeeded(messages)) {
						processor.process(messages);
					} else {
						// callback run after sync
						final ResultListener cb = new ResultListener() {
							@Override
							public void onResult(final Object aResult, final boolean aSuccess) {
								if (aSuccess) {
									// delayed processing after sync success
									processor.process(messages);
								}
							}
						};
						
						// pass result listener that will be called after successful sync
						ctx.getDispatcher().dispatchMessage(BlidMessageFactory.createCallbackMessage(cb));
					}
				}
			} else {
				Log.w("GetPendingMessagesActionCallback rest", "onPerformed() : request not successful...");
			}
		} else {
			Log.e("GetPendingMessagesActionCallback APPLIFECYCLE", "onPerformed() - ctx is null!!!");
		}
	}
}
