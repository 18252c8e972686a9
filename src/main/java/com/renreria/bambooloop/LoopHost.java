/*
 * Contract that a hosting activity fulfils so fragments and helpers can reach the shared services
 * and the UI thread without knowing the concrete activity. LoopFragment obtains it by casting
 * getActivity() and delivers its messages through getDispatcher().
 */
package com.renreria.bambooloop;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Window;

import com.renreria.bambooloop.rest.ConnectivityMonitor;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.dispatch.MessageFlagObservable;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.StylePackManager;
import com.renreria.bambooloop.export.ExportManager;
import com.renreria.bambooloop.popup.ConversationLookup;
import com.renreria.bambooloop.billing.PurchaseManager;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.MessageTaskRunner;
import com.renreria.bambooloop.writing.core.WritingEngine;

public interface LoopHost {
    public Context asContext();
    public boolean isBusy();
    public void runOnUiThread(Runnable runnable);
    public void postOnUiThread(Runnable loadingRunnable);
    public void startIntent(Intent intent, int requestCode, Bundle options) ;
    /**
     * Takes the same arguments as Activity.startIntentSenderForResult, so callers must handle
     * SendIntentException.
     */
    public void startIntentSender(IntentSender intentsender, int requestCode,
                                  Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException;
    public LoopDataModel getDataModel();
    public LoopDispatcher getDispatcher();
    public WritingEngine getWritingEngine();
    public MessageTaskRunner getMessageTaskRunner();
    public Window getWindow();
    public ConversationLookup getConversationLookup();
    public MessageFlagObservable getMessageFlagObservable();
    public StylePackManager getStylePackManager();
    public ExportManager getExportManager();
    /**
     * These three getters return PurchaseManager, DataStore and ConnectivityMonitor. The return
     * types, not the method names, tell callers what they get.
     */
    public PurchaseManager getToolbarController();
    public DataStore getViewportController();
    public ConnectivityMonitor getStrokeRecorder();
}
