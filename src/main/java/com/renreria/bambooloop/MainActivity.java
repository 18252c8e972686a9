/*
 * Loads the data model from the ORM store in onCreate, builds the writing engine, message task
 * runner, thumbnail provider, request manager and the creation, tools, session and friend
 * handlers, then stacks three inflated layouts into the window, and onPostCreate registers those
 * handlers for numbered events. Other components reach the shared objects through the LoopHost
 * getters and through getSystemService, which lazily creates some of them. onResume and onPause
 * subscribe and unsubscribe the dispatcher and the notification receiver in mirrored order, and
 * onPause also saves pending messages and conversation order. Results of activities started
 * through startIntent go to the dispatcher together with the Bundle stored for their request code,
 * and dispose, run from onDestroy, tears everything down and nulls the fields.
 */
package com.renreria.bambooloop;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.animation.transition.CardOverlayUtil;
import com.renreria.bambooloop.binding.BindingManager;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.Supplier;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.creation.ChooseFriendHandler;
import com.renreria.bambooloop.creation.ConversationStackHandler;
import com.renreria.bambooloop.creation.CreationModeHandler;
import com.renreria.bambooloop.creation.MessageManager;
import com.renreria.bambooloop.creation.PictureHandler;
import com.renreria.bambooloop.creation.UserSessionHandler;
import com.renreria.bambooloop.creation.WritingToolsHandler;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelModifier;
import com.renreria.bambooloop.data.LoopNotification;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.ParcelableMessage;
import com.renreria.bambooloop.data.StylePackManager;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.adapter.LoopMessagingAdapterFactory;
import com.renreria.bambooloop.data.gson.mapper.Mapper;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.dispatch.MessageFlagObservable;
import com.renreria.bambooloop.dispatch.NotificationReceiver;
import com.renreria.bambooloop.export.ExportManager;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.popup.ConversationLookup;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.popup.LocationResolver;
import com.renreria.bambooloop.popup.MessageSnapshotPresenter;
import com.renreria.bambooloop.popup.NotificationActionWatcher;
import com.renreria.bambooloop.persistence.ActivityTracker;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.imageloading.MessageTaskRunner;
import com.renreria.bambooloop.imageloading.OrmDataStore;
import com.renreria.bambooloop.storage.cache.ThumbCache;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.rest.ActionFactory;
import com.renreria.bambooloop.rest.ConnectivityMonitor;
import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.billing.PurchaseManager;
import com.renreria.bambooloop.util.FacebookHelper;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.writing.core.OpenGLView;
import com.renreria.bambooloop.writing.core.WritingEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity of the application.
 */
public class MainActivity extends FullscreenActivity implements LoopHost, Disposable {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bundle key for the class name of a hosted fragment; onRestoreInstanceState only checks
     * whether it is present.
     */
    private static final String FRAGMENT_TAG_ATTR = "fragment";

    /**
     * Bundle key under which activityRequestData survives a state save and restore.
     */
    private static final String ACTIVITY_REQUEST_DATA_ATTR = "activity_request_data";

    /**
     * Loaded from the OrmDataStore in onCreate and set to null in dispose, which is why
     * onOverlayHidden checks it for null.
     */
    private LoopDataModel dataModel;

    private LoopDispatcher dispatcher;

    /**
     * Extra data per request code: startIntent puts an entry, onActivityResult attaches it to the
     * dispatched message and then deletes it, so an entry exists only while a result is
     * outstanding. onRestoreInstanceState can replace this with null when the saved state lacks
     * the key.
     */
    private SparseArray<Bundle> activityRequestData = new SparseArray<Bundle>();

    private ConversationStackHandler conversationStackHandler;

    private UserSessionHandler userSessionHandler;

    private WritingEngine writingCore;

    private CreationModeHandler creationModeHandler;

    private WritingToolsHandler writingToolsHandler;

    private MessageTaskRunner messageTaskRunner;

    private PurchaseManager syncScheduler;

    private MessageManager messageManager;

    private PictureHandler pictureHandler;

    private ChooseFriendHandler chooseFriendHandler;

    private MessageFlagObservable messageFlagObservable;

    private StylePackManager stylePackManager;

    private ExportManager exportManager;

    private DataStore dataStore;

    private ViewModelsFactory viewModelsFactory;

    private ConnectivityMonitor connectivityMonitor;

    private RestRequestManager restRequestManager;

    private BlidMessageFactory blidMessageFactory;

    /**
     * Created on first use by getGcmReceiver, so onResume and onPause register and unregister the
     * same instance.
     */
    private NotificationReceiver gcmReceiver;

    private MessageThumbProvider messageThumbProvider;

    private ConversationLookup conversationLookup;

    private DialogHandler dialogHandler;

    /**
     * Set once by dispose and reported by isBusy.
     */
    private boolean disposed = false;

    private LocationResolver locationResolver;

    /**
     * Non-null only while a notification watcher is active; the watcher's completion callback
     * disposes it and clears this field.
     */
    NotificationActionWatcher notificationHandler;

    @Override
    protected void onPause() {
        // Pending actions are mapped to messages with the MessageManager mapper and persisted
        // under "pending_messages" before the activity leaves the foreground.
        List pendingActions = dataModel.getPendingActions();
        Mapper messageMapper = MessageManager.messageMapper();

        // Sized to the action count, so an empty pending list still saves an empty list.
        ArrayList pendingMessages = new ArrayList(pendingActions.size());

        for(Object action : pendingActions) {
            Object msg = messageMapper.map(action);
            pendingMessages.add(msg);
        }

        this.dataStore.saveMessageOrder("pending_messages", pendingMessages);

        // Conversation order is written only if the sort has been marked dirty at some point since
        // the last reset, and the flag is reset after saving so an unchanged list is not written
        // again.
        if (dataModel.conversationsSortEverBeenDirty()) {

            List conversations;

            // When the sort is dirty now, a copy is sorted and saved, leaving the model's own list
            // in its current order; otherwise the model's list is saved as it is.
            if(dataModel.isConversationsSortDirty()) {
                conversations = new ArrayList(this.dataModel.getConversations());
                LoopModelModifier.sortConversations(conversations);
            } else {
                conversations = this.dataModel.getConversations();
            }

            dataStore.saveConversationOrder(conversations);

            LoopModelModifier.resetConversationsSortEverBeenDirty(dataModel);
        }

        // Teardown after super.onPause mirrors onResume: the receiver is unregistered, the
        // performance mode drops to background, the offscreen renderer is killed and the
        // dispatcher is unsubscribed from the same event ids it was subscribed to.
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(getGcmReceiver());
        getPerformanceManager().setMode(PerformanceMode.BACKGROUND);
        ActivityTracker.unregister(this);
        ((OpenGLView) findViewById(R.id.openGlView)).killOffscreenRenderer();
        LoopDispatcher loopDispatcher = getDispatcher();
        TransitionController transitionController = TransitionController.getInstance();
        transitionController.unsubscribe(loopDispatcher, 1);
        transitionController.unsubscribe(loopDispatcher, 6);
        transitionController.unsubscribe(loopDispatcher, 34);
        restRequestManager.unsubscribe(loopDispatcher, 16);
        restRequestManager.unsubscribe(loopDispatcher, R.id.loop_event_app_lifecycle);
    }

    @Override
    protected void onResume() {
        ((OpenGLView) this.findViewById(R.id.openGlView)).initOffscreenRenderer();
        LoopDispatcher loopDispatcher = getDispatcher();
        TransitionController transitionController = TransitionController.getInstance();
        transitionController.subscribe(loopDispatcher, 1);
        transitionController.subscribe(loopDispatcher, 6);
        transitionController.subscribe(loopDispatcher, 34);
        restRequestManager.subscribe(loopDispatcher, 16);
        restRequestManager.subscribe(loopDispatcher, R.id.loop_event_app_lifecycle);

        super.onResume();
        // Listens for the GCM message-received action only while resumed; onPause unregisters the
        // same receiver instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(getGcmReceiver(),
                new IntentFilter(GCMIntentService.getMessageReceivedAction(this)));

        //Always cancel the notifications when onResume is called
        GCMIntentService.cancelNotifications(this);
        getPerformanceManager().setMode(PerformanceMode.NOTMAL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All components are released here, after the superclass has finished its own destruction.
        dispose();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the outstanding request data, so a result that arrives after the process is
        // recreated can still find its Bundle and onCreate can skip the splash overlay.
        outState.putSparseParcelableArray(ACTIVITY_REQUEST_DATA_ATTR, this.activityRequestData);
        Fragment storeFragment = getFragmentManager().findFragmentById(R.id.activity_fragment_container);
        if (storeFragment != null) {
            String fragmentTag = storeFragment.getClass().getName();
            outState.putString(FRAGMENT_TAG_ATTR, fragmentTag);
        }

        // If both containers hold a fragment, this store fragment's class name replaces the one
        // written above under the same key.
        storeFragment = getFragmentManager().findFragmentById(R.id.store_fragment_container);

        if (storeFragment != null) {
            String fragmentTag = storeFragment.getClass().getName();

            outState.putString(FRAGMENT_TAG_ATTR, fragmentTag);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored state without the key leaves this null, and the loop below allows for that.
        this.activityRequestData = savedInstanceState.getSparseParcelableArray(ACTIVITY_REQUEST_DATA_ATTR);
        // The current message is rebuilt only while a request with code 1 or 2 is still
        // outstanding. For example, keys {3, 2} set needRestore at key 2, while keys {3} or an
        // empty array leave it false and the saved message is ignored.
        ParcelableMessage parcelable = savedInstanceState.getParcelable("currentMessage");
        if(parcelable != null) {
            boolean needRestore = false;
            if (activityRequestData != null && activityRequestData.size() != 0) {
                for(int i =0; i < activityRequestData.size(); i++) {
                    int requestCode = activityRequestData.keyAt(i);
                    if(requestCode == 1 ||
                            requestCode == 2) {
                        needRestore = true;
                        break;
                    }
                }
            }

            if(needRestore) {
                // The parcel carries the target only as an id, so the contact is looked up again;
                // the original message is reloaded from the data store by its BLID when one was
                // saved.
                Message msg = parcelable.getMessage();
                msg.setTarget(conversationLookup.findContactByDbId(msg.getTarget_id()));

                this.dataModel.setCurrentMessage(msg);

                if (parcelable.getOriginalMessageBLID() != null) {
                    dataModel.getCurrentMessage().setOriginalMessage(dataStore.findMessage(parcelable.getOriginalMessageBLID()));
                }
            }
        }
        String fragment = savedInstanceState.getString(FRAGMENT_TAG_ATTR);
        // When a fragment name was saved, the whole back stack is popped, so restored fragments
        // are discarded rather than shown again.
        if(fragment != null) {
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if ("loop_vmdls_factory".equals(name)) {
            // The view-model factory is created on first request, so calls before onCreate still
            // get an instance; after dispose nulls it, the next request creates a new one.
            if (viewModelsFactory == null) {
                viewModelsFactory = new ViewModelsFactory(this);
            }
            return viewModelsFactory;
        } else if ("bm_loop_msg_thumb_provider".equals(name)) {
            // No lazy creation for the thumbnail provider: this returns null until onCreate
            // assigns it and again after dispose.
            return messageThumbProvider;
        } else if ("loop_picture_provider".equals(name)) {
            if (pictureHandler == null) {
                pictureHandler = new PictureHandler(this);
            }
            return pictureHandler;
        } else if ("com.renreria.bambooloop.location_helper".equals(name)) {
            if (locationResolver == null) {
                // Built with the application context, so the resolver does not hold this activity.
                locationResolver = new LocationResolver(getApplicationContext());
            }
            return locationResolver;
        }
        return super.getSystemService(name);
    }

    /*
     * Activity lifecycle methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Context context = getApplicationContext();
        this.connectivityMonitor = new ConnectivityMonitor(context);
        Window window = getWindow();
        // The existing window callback is wrapped rather than replaced, so events still reach it
        // through the wrapper; this is done before super.onCreate.
        Window.Callback oldCallback = window.getCallback();
        WindowCallbackWrapper callback = new WindowCallbackWrapper(oldCallback);
        window.setCallback(callback);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        super.onCreate(savedInstanceState);
        // The overlay is skipped only when saved state holds at least one outstanding request,
        // meaning the activity is coming back to wait for a result. On a fresh launch
        // savedInstanceState is null, so the overlay is shown: app_background after registration
        // or sign-in, splash_screen otherwise.
        boolean notRestored = true;

        if (savedInstanceState != null) {
            SparseArray<Bundle> requestData = savedInstanceState.getSparseParcelableArray(ACTIVITY_REQUEST_DATA_ATTR);
            if (requestData != null && requestData.size() > 0) {
                notRestored = false;
            }
        }

        if(notRestored) {
            showOverlay(isJustRegistered() ?
                    R.drawable.app_background : R.drawable.splash_screen);
        }

        LayoutInflater inflater = getLayoutInflater();

        // The custom factory is installed only when the inflater has none yet.
        if (inflater.getFactory() == null) {
            inflater.setFactory2(new InflaterFactory(inflater));
        }

        RestClient restExecutor = (RestClient) getSystemService("loop_rest_executor");
        // This adapter factory is removed again by class in dispose.
        restExecutor.addFactory(new LoopMessagingAdapterFactory(this));
        messageFlagObservable = new MessageFlagObservable();
        OrmDataStore dataPersistence = (OrmDataStore) getSystemService("com.renreria.bambooloop.datapersistamceman");
        // The data model must exist before the style packs and analytics read purchase data and
        // event indexes from it.
        this.dataModel = dataPersistence.loadDataModel(getApplicationContext());
        stylePackManager = new StylePackManager();
        stylePackManager.registerStyles(this);
        stylePackManager.updatePurchasedPacks(this.dataModel.getStorePurchaseData());
        Analytics.initEventIndexes(this.dataModel.getFlurryEventsIndexes());

        // Constructed before this.dataStore is assigned, so getViewportController() returns
        // null during this constructor.
        exportManager = new ExportManager(this);
        exportManager.loadDestinations();
        this.dataStore = dataPersistence;
        // Every component built below can use the data store and the conversation lookup from here
        // on.
        this.conversationLookup = new ConversationLookup(this.dataModel);

        dialogHandler = new DialogHandler(this);

        Intent intent = getIntent();
        // Launch intents may lack extras, so an empty bundle stands in for them here and in onNewIntent.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        extras.getBoolean("lp_just_regged");

        LoopNotification parcelable = extras.getParcelable("com.renreria.bambooloop.GCMMessageRecieved.message");

        if(parcelable != null) {
            // A notification delivered with the launch intent is handled here; later ones arrive
            // through onNewIntent.
            handleNotification(parcelable);
        }

        this.writingCore = new WritingEngine();

        // Requested only to make getSystemService create the PictureHandler now; the return value
        // is not needed.
        getSystemService("loop_picture_provider");
        FileUriResolver pathResolver = (FileUriResolver) getSystemService("loop_path_resolver");
        BitmapCache bitmapMan = (BitmapCache) getSystemService("loop_image_loader");
        // Needs the data store and the writing engine assigned above, so it must stay after both.
        this.messageTaskRunner = new MessageTaskRunner(this, this.dataStore, this.writingCore, bitmapMan, pathResolver);

        // The provider and the cache from this pair are shared by the snapshot presenter, the
        // message manager and the conversation browser view model.
        Pair<MessageThumbProvider, ThumbCache> thumbProviderPair = this.messageTaskRunner.createThumbnailProvider(this);

        this.messageThumbProvider = thumbProviderPair.first;
        ThumbCache cache = thumbProviderPair.second;
        new MessageSnapshotPresenter(this, bitmapMan, cache);

        this.conversationStackHandler = new ConversationStackHandler(this, this.dataStore);

        creationModeHandler = new CreationModeHandler(this, this.dataStore, this.messageTaskRunner, pathResolver);
        writingToolsHandler = new WritingToolsHandler(this);
        this.messageManager = new MessageManager(this.dataStore, this);
        messageManager.setContentView(thumbProviderPair.second);
        ViewModelsFactory modelFactory = (ViewModelsFactory) getSystemService("loop_vmdls_factory");
        ConversationBrowserViewModel browserViewModel = (ConversationBrowserViewModel) modelFactory.getViewModel(ConversationBrowserViewModel.class.getName());
        browserViewModel.setMessageThumbProvider(thumbProviderPair.first, thumbProviderPair.second);

        messageThumbProvider = thumbProviderPair.first;

        ActionFactory actionFactory = new ActionFactory(this);
        RestClient executor = (RestClient) getSystemService("loop_rest_executor");

        // restRequestManager must exist before onResume subscribes the dispatcher to it.
        restRequestManager = new RestRequestManager(actionFactory,  executor, this,  this.connectivityMonitor);
        blidMessageFactory = new BlidMessageFactory(this, this.dataStore);

        chooseFriendHandler = new ChooseFriendHandler(this);

        userSessionHandler = new UserSessionHandler(this);
        ConversationBrowserViewModel browserModel = (ConversationBrowserViewModel) ((ViewModelsFactory) getSystemService("loop_vmdls_factory")).getViewModel(ConversationBrowserViewModel.class.getName());

        // Indicators stay hidden until onOverlayHidden decides whether to show them.
        browserModel.setShowIndicators(false);

        LayoutInflater layoutInflater = getLayoutInflater();
        View childView = layoutInflater.inflate(R.layout.creation_mode, null);
        View menuView = layoutInflater.inflate(R.layout.activity_main, null);
        View cardOverlay = layoutInflater.inflate(R.layout.card_overlay, null);

        Supplier<FrameLayout.LayoutParams> layoutparams = new Supplier<FrameLayout.LayoutParams>() {
            @Override
            public FrameLayout.LayoutParams call() {
                return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
        };

        View decorView = getWindow().getDecorView();

        // When the decor view is a FrameLayout, the creation layout is inserted at index 0, behind
        // the decor's existing children, while the menu and card overlay are appended on top;
        // otherwise all three are appended as content views in creation, menu, overlay order.
        if(decorView instanceof  FrameLayout) {
            FrameLayout decorFrameLayout = ((FrameLayout) decorView);
            decorFrameLayout.addView(menuView, layoutparams.call());
            decorFrameLayout.addView(childView, 0, layoutparams.call());
            decorFrameLayout.addView(cardOverlay, layoutparams.call());
        } else {
            addContentView(childView, layoutparams.call());
            addContentView(menuView, layoutparams.call());
            addContentView(cardOverlay, layoutparams.call());
        }

        // The card overlay is inflated visible and hidden right away.
        CardOverlayUtil.hideOverlay(this);
        this.syncScheduler = new PurchaseManager(this);
        this.syncScheduler.setUp();
        UserPreferences.getInstance(getApplicationContext());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, once every handler exists, and registers each for its numbered
        // events; event 7 is the code onActivityResult dispatches with.
        this.dialogHandler.addSubscription(2);
        this.dialogHandler.addSubscription(3);
        this.dialogHandler.addSubscription(4);
        this.dialogHandler.addSubscription(5);

        this.conversationStackHandler.addSubscription(11);

        this.creationModeHandler.addSubscription(12);
        this.creationModeHandler.addSubscription(R.id.loop_event_app_lifecycle_save_state);

        this.writingToolsHandler.addSubscription(15);
        this.writingToolsHandler.addSubscription(14);
        this.writingToolsHandler.addSubscription(13);
        this.writingToolsHandler.addSubscription(8);

        this.userSessionHandler.addSubscription(9);
        this.userSessionHandler.addSubscription(21);

        this.blidMessageFactory.addSubscription(17);

        this.chooseFriendHandler.addSubscription(25);
        this.messageManager.subscribe(18);

        this.syncScheduler.isSubscriptionAvailable(7);
        this.exportManager.getExportHandler().addSubscription(27);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        LoopNotification parcelable = extras.getParcelable("com.renreria.bambooloop.GCMMessageRecieved.message");


        if(parcelable != null) {
            handleNotification(parcelable);
        }
    }

    /**
     * Only one watcher exists at a time; a notification arriving while one is active is ignored.
     * The watcher's callback disposes it and clears the field so the next notification is handled.
     */
    private void handleNotification(LoopNotification parcelable) {
        if(notificationHandler == null) {
            notificationHandler = new NotificationActionWatcher(parcelable, this, new Consumer() {
                @Override
                public void call(Object value) {
                    notificationHandler.dispose();
                    notificationHandler = null;
                }
            });
        }
    }

    @Override
    public final WritingEngine getWritingEngine() {
        return this.writingCore;
    }

    @Override
    public final LoopDataModel getDataModel(){
        return this.dataModel;
    }

    @Override
    public final LoopDispatcher getDispatcher()
    {
        // Looked up once through getSystemService and cached, so every later call returns the same
        // dispatcher.
        if (this.dispatcher == null) {
            Object loopDispatcher = getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!");
            this.dispatcher = (LoopDispatcher) loopDispatcher;
        }
        return this.dispatcher;
    }

    @Override
    public void onBackPressed() {
        // A running fragment transition takes the back press first; only when it reports nothing
        // handled does the default back behavior run.
        boolean handled = TransitionController.getInstance().playFragmentTransition(this);
        if(!handled){
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when startIntent was not used for this code, in which case the message carries no
        // extra data.
        Bundle requestData = activityRequestData.get(requestCode);
        LoopDispatcher dispatcher = getDispatcher();
        // Packs the result into a message with what 7, request code in arg1, result code in arg2
        // and the result intent in obj. For example, after startIntent(i, 2, b), a result arrives
        // as arg1 2 with data b, and then key 2 is deleted below.
        android.os.Message message = new android.os.Message();
        message.what = 7;
        message.arg1 = requestCode;
        message.arg2 = resultCode;
        message.obj = data;
        message.setData(requestData);
        dispatcher.dispatchMessage(message);
        ((FacebookHelper) getSystemService("facebookHelper")).onActivityResult(this, requestCode, resultCode, data);
        // Removing the entry ends the outstanding request, so onRestoreInstanceState and onCreate
        // no longer see it.
        activityRequestData.delete(requestCode);
    }

    public final void hideCreationMode()
    {
        // Hides the GL drawing surface and the creation layout, moves the creation view and the
        // card overlay container to the front of their parent, and shows the main layout.
        View childView = findViewById(R.id.creation_mode);
        View menuFragment = findViewById(R.id.card_overlay_container);
        ViewGroup parent = (ViewGroup) childView.getParent();
        ((OpenGLView) findViewById(R.id.openGlView)).setVisibility(View.GONE);

        GLSurfaceView view1 = (GLSurfaceView) findViewById(R.id.openGlView);

        // Runs on the GL thread, so the thread registered under 5 is the renderer thread; dispose
        // unregisters 5 again.
        view1.queueEvent(new Runnable() {
            @Override
            public void run() {
                ((PerformanceManager) getSystemService("com.renreria.bambooloop.PerformanceManager"))
                        .registerThread(5, Thread.currentThread());
            }
        });

        findViewById(R.id.creation_mode).setVisibility(View.GONE);

        parent.bringChildToFront(childView);
        parent.bringChildToFront(menuFragment);

        findViewById(R.id.conversation_browser).requestFocus();
        WritingEngine writingEngine = this.writingCore;
        AnimationFactory animationFactory = (AnimationFactory) getSystemService("loop_app_resources");
        float cardWmm = animationFactory.getDimen(R.id.dimen_cm_card_width);
        float cardHmm = animationFactory.getDimen(R.id.dimen_cm_card_height);
        // Same margin on every side, derived from the width difference. Example: card 80 by 100
        // and image 70 give margin 5. Inner values are then 5/80 = 0.0625, 5/100 = 0.05, 1 - 5/80
        // = 0.9375 and 1 - 5/100 = 0.95.
        float margin = (cardWmm - animationFactory.getDimen(R.id.dimen_cm_image_width)) * 0.5f;

        // The photo rectangle is given as fractions of the card, inset by the margin computed
        // above, while the drawing rectangle covers the whole card.
        writingEngine.getLayout().resetPhotoRect(margin / cardWmm, margin / cardHmm, 1 - margin / cardWmm, 1 - margin / cardHmm);
        writingEngine.getLayout().setDrawingRect(0, 0, 1.f, 1.f);
        // The engine is sized to the thumbnail JPEG dimensions.
        writingEngine.setSize(animationFactory.getDimen(R.id.dimen_thumb_jpg_width), animationFactory.getDimen(R.id.dimen_thumb_jpg_height));

        final View mainLayout = findViewById(R.id.main_layout);

        // The overlay is dismissed on the first frame the main layout is about to draw, and the
        // listener removes itself so this happens once.
        mainLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                dismissOverlay();
                return true;
            }
        });

        mainLayout.setVisibility(View.VISIBLE);
        // Resource 0 clears the container background.
        findViewById(R.id.main_activity_container).setBackgroundResource(0);
    }

    @Override
    public final void startIntent(Intent intent, int requestCode, Bundle data) {
        // Stores the data under the request code before starting, so onActivityResult can attach
        // it to the dispatched message; a reused code replaces the earlier Bundle.
        activityRequestData.put(requestCode, data);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public final MessageTaskRunner getMessageTaskRunner()
    {
        return this.messageTaskRunner;
    }

    @Override
    public final ConversationLookup getConversationLookup()
    {
        return this.conversationLookup;
    }

    @Override
    public final MessageFlagObservable getMessageFlagObservable() {
        return this.messageFlagObservable;
    }

    @Override
    public final StylePackManager getStylePackManager(){
        return stylePackManager;
    }

    @Override
    public final ExportManager getExportManager() {
        return this.exportManager;
    }

    private NotificationReceiver getGcmReceiver()
    {
        if (null == gcmReceiver) {
            gcmReceiver = new NotificationReceiver(this);
        }
        return gcmReceiver;
    }

    @Override
    public void dispose() {
        // The flag is set first so isBusy reports true while the teardown below runs.
        disposed = true;

        restRequestManager.dispose();
        restRequestManager = null;

        RestClient restClient = (RestClient) getSystemService("loop_rest_executor");
        // Removes the adapter factory that onCreate added to the shared rest client.
        restClient.removeFactory(LoopMessagingAdapterFactory.class);

        BindingManager manager = (BindingManager) getSystemService("loop_app_binding_man");
        manager.detachAll(this);

        // The view-model factory is disposed after bindings are detached.
        viewModelsFactory.dispose();
        viewModelsFactory = null;

        BitmapRefCounter btmpRefCounter = (BitmapRefCounter) getSystemService(
                "loop_bitmap_man");
        btmpRefCounter.clear();

        syncScheduler.dispose();
        syncScheduler = null;

        connectivityMonitor.dispose();
        connectivityMonitor = null;

        writingCore.dispose();
        writingCore = null;

        messageThumbProvider.dispose();
        messageThumbProvider = null;

        messageFlagObservable.dispose();
        messageFlagObservable = null;

        stylePackManager.dispose();
        stylePackManager = null;

        exportManager.dispose();
        exportManager = null;

        conversationLookup.dispose();
        conversationLookup = null;

        messageManager.dispose();
        messageManager = null;

        // dataModel becomes null here, which onOverlayHidden guards against.
        dataModel.dispose();
        dataModel = null;
        ActivityTracker.release(this);

        messageTaskRunner.dispose();
        messageTaskRunner = null;
        // Unregisters the performance threads 5, 1 and 2; 5 is the GL thread registered in
        // hideCreationMode.
        getPerformanceManager().unregisterThreads(5, 1, 2);
    }

    @Override
    public final boolean isBusy(){
        // Becomes true once dispose starts and stays true.
        return disposed;
    }

    @Override
    protected final void dismissOverlay() {
        super.dismissOverlay();
    }

    @Override
    protected final void onOverlayHidden() {

        // With a current message or right after registration or sign-in, indicators are turned on,
        // and a current message also triggers transition 52; any other case triggers transition
        // 51.
        boolean hasCurrentMessage = dataModel != null && dataModel.getCurrentMessage() != null;

        if(isJustRegistered() || hasCurrentMessage) {
            ConversationBrowserViewModel browserViewModel = (ConversationBrowserViewModel) ((ViewModelsFactory) getSystemService("loop_vmdls_factory")).getViewModel(ConversationBrowserViewModel.class.getName());
            browserViewModel.setShowIndicators(true);

            if(hasCurrentMessage) {
                getDispatcher().dispatchMessage(
                        TransitionController.createTransitionMessage(52,
                                this));
            }

        } else {
            getDispatcher().dispatchMessage(
                    TransitionController.createTransitionMessage(51, this));
        }

        // Requested only to create the LocationResolver now that the overlay is gone.
        getSystemService("com.renreria.bambooloop.location_helper");
    }

    private boolean isJustRegistered() {
        // True if the launch intent carries either the just-registered or the just-signed-in flag;
        // an intent without extras gives false.
        Bundle extras = getIntent().getExtras();

        boolean regged = extras != null && extras.getBoolean("lp_just_regged");
        regged |= extras != null && extras.getBoolean("lp_just_signed_in");

        return regged;
    }

    @Override
    public final void postOnUiThread(Runnable runnable)
    {
        // Posting through the decor view queues the runnable on the UI thread.
        getWindow().getDecorView().post(runnable);
    }

    private PerformanceManager getPerformanceManager()
    {
        return (PerformanceManager) getSystemService("com.renreria.bambooloop.PerformanceManager");
    }

    @Override
    public final PurchaseManager getToolbarController(){
        return this.syncScheduler;
    }

    @Override
    public final void startIntentSender(IntentSender intent, int requestCode, Intent fillInIntent,
                                        int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        startIntentSenderForResult(intent,  requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public final DataStore getViewportController() {
        // Null during the ExportManager constructor in onCreate, because the data store is
        // assigned after it.
        return this.dataStore;
    }

    @Override
    public final ConnectivityMonitor getStrokeRecorder(){
        // Returns the connectivity monitor, which is null after dispose.
        return this.connectivityMonitor;
    }
}
