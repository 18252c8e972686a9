/*
 * Runs the conversation browser screen. It keeps the selected conversation in step with the shared
 * data model, gives the views their event handlers and bindable properties, and drives the
 * new-card receive animation and indicators for pending message actions. Changes in the data
 * model's conversations and pending-action list reach this class through observers and list
 * listeners. They end in updateNewMessagesIndication, which fires the property changes the views
 * bind to. User input comes in through the handler factories (clicks, touches, list selection,
 * show and hide), and a weakly held message handler receives upload, sent and notification events
 * from the dispatcher. Selecting a conversation for a pending action takes two steps:
 * selectAndHandleOnSelection stores a handler, and the item-selected callback runs it later.
 */
package com.renreria.bambooloop.viewmodels.browser;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.v4.app.LoopUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.AnimationEndListener;
import com.renreria.bambooloop.animation.AnimationHelper;
import com.renreria.bambooloop.animation.LayoutAnimator;
import com.renreria.bambooloop.animation.TransitionListener;
import com.renreria.bambooloop.animation.transition.StackSnapshotOverlay;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding2.ItemEventHandler;
import com.renreria.bambooloop.binding2.TouchListener;
import com.renreria.bambooloop.conversationitem.ConversationItemHolder;
import com.renreria.bambooloop.conversationitem.ConversationStackItemHolder;
import com.renreria.bambooloop.creation.MessageManager;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.LoopModelModifier;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.SimpleConversationTarget;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.dispatch.DrawnListener;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.gesture.BasicGestureHandler;
import com.renreria.bambooloop.gesture.BasicGestureListenerAdapter;
import com.renreria.bambooloop.gesture.GestureManager;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.storage.cache.ThumbCache;
import com.renreria.bambooloop.storage.cache.ThumbPreloader;
import com.renreria.bambooloop.invitations.EmailInvitation;
import com.renreria.bambooloop.invitations.FacebookInvitation;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.popup.PopupParams;
import com.renreria.bambooloop.popup2.DismissTouchListener;
import com.renreria.bambooloop.popup2.MenuConfig;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.actioncallbacks.GetPendingMessagesActionCallback;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.viewmodels.LoopViewModel;
import com.renreria.bambooloop.viewmodels.StoreViewModel;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.viewmodels.creationmode.CreationModeViewModel;
import com.renreria.bambooloop.views.CustomAdapterView;
import com.renreria.bambooloop.views.adapter.ConversationAdapter;
import com.renreria.bambooloop.views.adapter.ListAdapter;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.views.adapter.MessageThumbUpdateCallback;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Holds one ConversationStackViewModel and registers its animation, menu, dim and interaction
 * callbacks in the constructor, so those callbacks act on this instance's state.
 */
public class ConversationBrowserViewModel extends LoopViewModel {

    private static final String TAG = ConversationBrowserViewModel.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Class names used as keys when asking the view-models factory for the stack and home-screen
     * view models.
     */
    private static final String STACK_ITEM_VM = ConversationStackViewModel.class.getName();
    private static final String HOME_SCREEN_VM = HomeScreenViewModel.class.getName();

    private static final long serialVersionUID = 1L;

    /**
     * Fraction of the receive animation after which the indicator is fully faded: with 0.07 the
     * indicator reaches zero alpha at 7% of the duration (see startIndicatorFadeOut).
     */
    private static final float INDICATOR_FADE_PERCENT_NEW_CARD_DRAG_ANIM = 0.07f;

    private static final int HOME_SCREEN_LIST_POS = 0;
    /**
     * Used twice by setDimmed: as the alpha for all items and as the saturation of the dim color
     * matrix.
     */
    private static final float DIMMED_ALPHA = 0.37f;
    /**
     * Set in the constructor and nulled by dispose; almost every method goes through it, so none
     * of them may run after dispose.
     */
    LoopHost appContext;
    private ConversationAdapter conversationsAdapter;

    private Conversation selectedConversation;
    /**
     * Position of the selection in the data model's conversation list, as returned by indexOf; the
     * item-selected handler writes it directly and the other paths go through
     * setSelectedConversationIndex.
     */
    int selectedConversationIndex;

    private boolean conversationBroserEnabaled = true;


    ConversationStackViewModel conversationItemViewModel;
    /**
     * Holder of the selected browser item, taken from the view's tag; null when the view is null,
     * its tag is not a ConversationItemHolder, or nothing is selected.
     */
    ConversationItemHolder selectedBrowserViewHolder;

    private LoopModelObserver conversationSelectionObserver;

    private TransitionListener conversationTransitionListener;

    private ColorFilter allItemsFilter;

    private ConversationBrowserMessageHandler browserMessageHandler;

    /**
     * Last message reported as sent; read when a stack animation ends so its snapshot can go with
     * an invitation.
     */
    Message lastMessage;

    /**
     * Set when the browser is shown and cleared by the first layout callback after that, so
     * onFirstLayoutAfterShow runs once per showing.
     */
    boolean browserJustShow = false;
    private GestureManager gestureManager;
    private Bitmap newCardThumb;

    // stack item menu popup animation support
    private StackSnapshotOverlay stackOverlay;

    /**
     * These visibility properties start INVISIBLE and are recomputed by
     * updateNewMessagesIndication.
     */
    private int receivedMessageVisibility = View.INVISIBLE;
    private int preloaderIndicatorVisibility = View.INVISIBLE;
    private int indicatorVisibility = View.INVISIBLE;

    private int indicatorColor;
    private int newCardColor;
    private int feedbackColor;
    /**
     * Alpha used for the new card while the current pending NEW action is not yet enabled.
     */
    private float newCardDisabledAlpha;

    /**
     * When false, every indicator computed in updateNewMessagesIndication and the uploading
     * indicator stay hidden.
     */
    private boolean showIndicators = true;
    private boolean indicatorsFadeIn = true;

    // customized animation helpers
    AnimationHelper newCardAnimationHelper;
    AnimationHelper messageIndicatorAnimationHelper; // dedicated fade in/out indicator

    private float allItemsAlpha = 1;
    /**
     * Y of the touch when a new-card drag began; drag progress is measured from it.
     */
    float cardDragStartY;
    /**
     * Scale from drag distance in pixels to animation progress; NaN until the first handled
     * new-card touch computes it from the card's top and height.
     */
    float cardDragKoef = Float.NaN;
    /**
     * Progress below which releasing a drag reverses the receive animation, but only if the
     * selected conversation already has messages.
     */
    private final float dragCardLimitValue = 0.24f;

    /**
     * Set on each ACTION_DOWN and kept for the whole touch session: true when a new-card animation
     * was running at touch-down, so every event up to the next down is ignored.
     */
    boolean skipTouchSession = false;
    /**
     * Gates the add-card, loop, options and indicator click handlers. It is turned off while a
     * menu is open or a blank card was requested, and turned back on when the browser is shown, an
     * item is selected, the menu closes or a receive animation starts.
     */
    boolean interactionAllowed;

    /**
     * Stamp of the data model's last conversation-list change, as seen by the selection observer;
     * a different stamp forces a refresh.
     */
    long lastConversationListChange;
    /**
     * Uses GONE rather than INVISIBLE when hidden; bUploading follows upload start and end events.
     */
    private int uploadingIndicatorVisibility = View.GONE;
    private boolean bUploading = false;
    private MessageThumbUpdateCallback newCardThumbUpdateCallback;

    /**
     * The conversation a pending selection waits for, with conversationSelectionHandler the
     * handler to run once it is selected; both are set together in selectAndHandleOnSelection and
     * cleared together in handleConversationSelected.
     */
    private Conversation conversationToSelectAndHandle;
    Consumer<Conversation> conversationSelectionHandler;
    /**
     * Created in setMessageThumbProvider; the browser handlers call it without a null check, so
     * that setter must run before the browser is shown, drawn or scrolled.
     */
    ThumbPreloader messageThumbPreloader;

    /**
     * Whether the new card shows the pending message's real thumb instead of the default
     * background; changed only through setShowActualNewCard.
     */
    private boolean bShouldShowActualNewCard = false;

    /**
     * Registered with the stroke recorder while the browser is shown; each report of being online
     * asks the server for pending messages again.
     */
    private Consumer<Boolean> onlineCallback = new Consumer<Boolean>() {
        @Override
        public void call(Boolean online) {
            if (online) {
                checkSomethingNew();
            }
        }
    };

    /**
     * Gets the stack and home-screen view models from the factory system service and wires both to
     * the same menu handler, so stack items, the home screen and the loop button share one menu
     * flow. Through the callbacks set here, the stack view model can dim this browser and block or
     * allow interaction.
     */
    public ConversationBrowserViewModel(LoopHost appContext) {
        super(appContext);

        this.appContext = appContext;

        ViewModelsFactory factory = (ViewModelsFactory)this.appContext.asContext().getSystemService("loop_vmdls_factory");//get view models factory
        conversationItemViewModel = (ConversationStackViewModel)factory.getViewModel(STACK_ITEM_VM);//get conversation item view model
        conversationItemViewModel.setStackStartAnimListener(stackAnimationStartListener);
        conversationItemViewModel.setStackEndAnimListener(stackAnimationEndListener);
        conversationItemViewModel.setMenuClickCallback(stackItemMenuButtonClickHandler);
        conversationItemViewModel.setDimCallable(new Consumer<Boolean>() {
            @Override
            public void call(Boolean item) {
                setDimmed(item);
            }
        });

        // The stack view model passes true to block interaction and false to allow it.
        conversationItemViewModel.setDisallowInteractionRequestCallable(new Consumer<Boolean>() {
            @Override
            public void call(Boolean item) {
                interactionAllowed = !item;
            }
        });

        // home screen view model wrapps same menu handler
        HomeScreenViewModel viewModel = (HomeScreenViewModel)factory.getViewModel(HOME_SCREEN_VM);
        viewModel.setMenuClickCallback(stackItemMenuButtonClickHandler);

        // Must run before bindModel, which already computes the indicator color and new-card alpha
        // from these values.
        initIndicatorColors();
        bindModel();
    }

    private void setInteractionAllowed(boolean interactionAllowed) {
        this.interactionAllowed = interactionAllowed;
    }

    /**
     * Selects without forcing, so passing the conversation already held does nothing.
     */
    private void setSelectedConversation(Conversation conversation) {
        setSelectedConversation(conversation, false);
    }

    /**
     * Compares by reference, not equals. With bForce the adapter is told its data changed first,
     * even when the same conversation is passed again. The data model, the stack view model and
     * the index are then updated to the new selection, with the index taken from indexOf on the
     * data model's list.
     */
    final void setSelectedConversation(Conversation conversation, boolean bForce) {
        if (selectedConversation != conversation || bForce) {

            if (bForce) {
                getConversationsAdapter().notifyDataSetChanged();
            }

            selectedConversation = conversation;
            appContext.getDataModel().setSelectedConversation(conversation);
            conversationItemViewModel.setSelectedConversation(conversation);

            setSelectedConversationIndex(appContext.getDataModel().getConversations().indexOf(conversation));
        }
    }

    /**
     * Runs the waiting handler when the selected conversation equals the awaited one, then clears
     * both fields so it runs only once. Selecting a different conversation while one is awaited
     * throws a RuntimeException. With nothing awaited, it does nothing.
     */
    final void handleConversationSelected(Conversation conversation)
    {
        if(conversationToSelectAndHandle != null)
        {
            if(conversationToSelectAndHandle.equals(conversation))
            {
                conversationSelectionHandler.call(conversation);

                conversationToSelectAndHandle = null;
                conversationSelectionHandler = null;
            }
            else
            {
                throw new RuntimeException("Expecting to select another conversation");
            }
        }
    }

    /**
     * If the conversation is already selected (by equals), the handler runs at once. Otherwise the
     * handler and target are stored before the selection changes, so the later item-selected event
     * finds them in handleConversationSelected.
     */
    private void selectAndHandleOnSelection(Conversation conversation, Consumer<Conversation> handler)
    {
        boolean bHandleOnSelection = getSelectedConversation() != null && getSelectedConversation().equals(conversation);

        if(bHandleOnSelection)
        {
            handler.call(conversation);
        }
        else
        {
            conversationSelectionHandler = handler;
            conversationToSelectAndHandle = conversation;

            setSelectedConversation(conversation);
        }
    }

    /**
     * True while a selection started by selectAndHandleOnSelection is still awaited;
     * notificationClicked drops clicks in that time.
     */
    private boolean isHandlingConversationSelection()
    {
        return conversationSelectionHandler != null;
    }


    public Conversation getSelectedConversation() {
        return selectedConversation;
    }

    /**
     * Fires and stores only when the index changes. An exception thrown while firing is printed
     * and swallowed, and the new index is still stored.
     */
    private void setSelectedConversationIndex(int selectedConversationIndex) {
        if(this.selectedConversationIndex != selectedConversationIndex){
            try {
                firePropertyChange("selectedConversationIndex", this.selectedConversationIndex, selectedConversationIndex);
            }catch(Exception e){
                e.printStackTrace();
            }

            this.selectedConversationIndex = selectedConversationIndex;
        }
    }

    public int getSelectedConversationIndex() {
        return selectedConversationIndex;
    }


    /**
     * Fires with a null old value, so the adapter always counts as a change.
     */
    private void distatchConversationsChange() {
        firePropertyChange("conversationsAdapter", null, getConversationsAdapter());
    }

    /**
     * Built lazily over the data model's conversation list; the message-flag observable from
     * appContext is attached once, at creation.
     */
    public ListAdapter<Conversation> getConversationsAdapter() {
        if (conversationsAdapter == null) {
            conversationsAdapter = new ConversationAdapter(appContext.asContext(), appContext.getDataModel().getConversations());
            conversationsAdapter.setMessageDispatcher(appContext.getMessageFlagObservable());
        }

        return conversationsAdapter;
    }

    /**
     * Calls getConversationsAdapter first so the adapter field exists before the provider is set
     * on it. Any earlier preloader is replaced by a new one in mode 0, the mode the browser
     * handlers also switch back to.
     */
    public void setMessageThumbProvider(MessageThumbProvider provider, ThumbCache thumbCache){
        getConversationsAdapter();
        conversationsAdapter.setMessageThumbProvider(provider);

        messageThumbPreloader = new ThumbPreloader(appContext, thumbCache, provider);
        messageThumbPreloader.setMode(0);
    }

    /**
     * Drops cached thumbs and then reloads them; requires setMessageThumbProvider to have run.
     */
    public void refreshPreloadedThumbs(){
        messageThumbPreloader.clearCache();
        messageThumbPreloader.reloadMessages();
    }

    /**
     * Built once and reused. For layout item value 3 it reports the start and end of a card delete
     * and plays the delete sound at the start; other item values are ignored.
     */
    public TransitionListener getConversationTransitionListener() {
        if (conversationTransitionListener == null) {
            conversationTransitionListener = new TransitionListener() {
                @Override
                public void onAnimationStart(LayoutAnimator animator, ViewGroup root, View child, int item) {
                    if (item == 3) {
                        deleteStackCardAnimStarted();

                        getSoundManager().play(R.raw.delete_card);
                    }
                }

                @Override
                public void onAnimationEnd(LayoutAnimator animator, ViewGroup root, View child, int item) {
                    if (item == 3) {
                        deleteStackCardAnimEnded();
                    }
                }
            };
        }

        return conversationTransitionListener;
    }

    final SoundPlayer getSoundManager()
    {
        return (SoundPlayer)appContext.asContext().getSystemService("loop_app_sound_man");
    }

    public ItemEventHandler getOnConversationItemClickHandler() {
        return new ItemEventHandler() {
            @Override
            public void onItemEvent(CustomAdapterView<?> parent, View view, int position, long id) {
            }
        };
    }

    /**
     * When the list selects a position, the index field is written directly, with no
     * property-change event. The holder and the data-model selection are updated before
     * handleConversationSelected runs any waiting handler, and interaction is allowed again after
     * that.
     */
    public ItemEventHandler getOnConversationItemSelectedHandler() {
        return new ItemEventHandler() {
            @Override
            public void onItemEvent(CustomAdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = (Conversation) parent.getItemAtPosition(position);
                selectedConversationIndex = appContext.getDataModel().getConversations().indexOf(conversation);

                updateSelectedBrowserViewHolder(view);

                appContext.getDataModel().setSelectedConversation(conversation);

                handleConversationSelected(conversation);

                messageThumbPreloader.setMode(0);
                interactionAllowed = true;
            }
        };
    }


    /**
     * Only a ConversationItemHolder tag is kept; a null view or any other tag clears the holder.
     */
    final void updateSelectedBrowserViewHolder(View selectedView) {
        selectedBrowserViewHolder = selectedView == null || !(selectedView.getTag() instanceof ConversationItemHolder) ? null : (ConversationItemHolder) selectedView.getTag();
    }

    public Consumer<View> getOnSelectedConversationViewChangedHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View item) {
                updateSelectedBrowserViewHolder(item);
            }
        };
    }

    /**
     * Sets browserJustShow so the next layout runs onFirstLayoutAfterShow once. It also sets
     * render mode 0 (the hidden handler sets 4), allows interaction, starts watching for pending
     * messages, refreshes the indicators and fires postponed events.
     */
    public Consumer<View> getOnConversationBrowserShownHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View item){
                browserJustShow = true;

                conversationItemViewModel.setRenderMode(0);
                interactionAllowed = true;
                startMonitoringSomethingNew();

                appContext.getDispatcher().dispatchMessage(CreationModeViewModel.updateZoomIndicatorMsg(true));

                updateNewMessagesIndication();
                firePostponedEvents();
                messageThumbPreloader.setMode(0);
            }
        };
    }


    /**
     * Asks at once if already connected, then listens for later online changes. It is paired with
     * endMonitoringSomethingNew, which the hidden handler calls.
     */
    final void startMonitoringSomethingNew()
    {
       if(appContext.getStrokeRecorder().isConnected())
        {
            checkSomethingNew();
        }

        appContext.getStrokeRecorder().addListener(onlineCallback);
    }

    final void endMonitoringSomethingNew()
    {
        appContext.getStrokeRecorder().removeListener(onlineCallback);
    }

    /**
     * Dispatches a REST request for pending messages; GetPendingMessagesActionCallback handles the
     * result, not this class.
     */
    final void checkSomethingNew()
    {
        appContext.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(R.id.rest_getWhatsToreceive, null, new GetPendingMessagesActionCallback(appContext)));

    }


    private void updateSelectedConversation() {
        setSelectedConversationIndex(appContext.getDataModel().getConversations().indexOf(appContext.getDataModel().getSelectedConversation()));
    }

    /**
     * Consumes browserJustShow: only the first layout after each show calls
     * onFirstLayoutAfterShow, and later layouts do nothing.
     */
    public Consumer<View> getOnConversationBrowserLayoutedHandler() {
        return new Consumer<View>(){

            @Override
            public void call(View item) {
                if (browserJustShow) {
                    browserJustShow = false;
                    onFirstLayoutAfterShow();
                }
            }
        };

    }

    private void onFirstLayoutAfterShow()
    {
    }

    /**
     * Reverses the shown handler: it removes the online listener, sets render mode 4 and flushes
     * cached thumbs. A pending conversation sort is applied here, while the browser is hidden, and
     * the adapter is refreshed only if the sort ran.
     */
    public Consumer<View> getOnConversationBrowserHiddenHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View item) {
                endMonitoringSomethingNew();
                conversationItemViewModel.setRenderMode(4);
                messageThumbPreloader.clearCache(); // flush temporary cached thumbs

                if(LoopModelModifier.applyConversationsSortIfDirty(appContext.getDataModel()))
                {
                    getConversationsAdapter().notifyDataSetChanged();
                }
            }
        };
    }

    private BitmapCache getImageLoader(){
        return (BitmapCache)appContext.asContext().getSystemService("loop_image_loader");
    }

    private ObservableList<MessageAction> getPendingActions()
    {
        return appContext.getDataModel().getPendingActions();
    }

    /**
     * Notifications are bound first. The list-change stamp is read before the observer registers,
     * so the first model change is compared against the current stamp and not against zero.
     */
    private void bindModel() {
        bindMessageNotifications();

        // Starts the index at the list size, one past the last position: with 5 conversations it
        // becomes 5 and a change from 0 to 5 is fired.
        setSelectedConversationIndex(appContext.getDataModel().getConversations().size());

        // On every model change, compares the model's list-change stamp with the last one seen. If
        // it moved (say from 41 to 42), the selection is re-applied with force, which refreshes
        // the adapter even when the same conversation stays selected. Otherwise it updates only if
        // the selected conversation itself changed.
        conversationSelectionObserver = new LoopModelObserver() {
            @Override
            public void onModelChanged(LoopModelObservable observable) {

                long appCtxLastConversationListChange = appContext.getDataModel().getLastConversationsListChange();

                boolean bConversationListChanged = lastConversationListChange != appCtxLastConversationListChange;

                lastConversationListChange = appCtxLastConversationListChange;

                setSelectedConversation(appContext.getDataModel().getSelectedConversation(), bConversationListChanged);
            }
        };

        lastConversationListChange = appContext.getDataModel().getLastConversationsListChange();
        appContext.getDataModel().registerObserver(conversationSelectionObserver);

        // register notifications events handler
        browserMessageHandler = new ConversationBrowserMessageHandler(this);
        // The handler reacts only to these three subscribed message kinds.
        browserMessageHandler.addSubscription(R.id.loop_event_message_upload);
        browserMessageHandler.addSubscription(R.id.loop_event_message_sent);
        browserMessageHandler.addSubscription(20);
    }

    /**
     * Holds the view model weakly, so a queued message does not keep it reachable; messages that
     * arrive after it is collected are dropped.
     */
    static class ConversationBrowserMessageHandler extends LoopContextHandler{

        private WeakReference<ConversationBrowserViewModel> viewModelReference;

        public ConversationBrowserMessageHandler(ConversationBrowserViewModel viewModel) {
            super(viewModel.appContext);
            viewModelReference = new WeakReference<ConversationBrowserViewModel>(viewModel);
        }

        @Override
        public void handleMessageInContext(LoopHost context, android.os.Message msg) {
            ConversationBrowserViewModel viewModel = viewModelReference.get();
            if (viewModel != null) {
                switch (msg.what) {
                    case R.id.loop_event_message_upload:
                        // An upload event with any other arg1 leaves the uploading state
                        // unchanged.
                        switch (msg.arg1) {
                            case R.id.loop_event_type_message_upload_start:
                                viewModel.setUploading(true);
                                break;
                            case R.id.loop_event_type_message_upload_end:
                                viewModel.setUploading(false);
                                break;
                        }
                        break;
                    case 20:
                        // Acted on only when arg1 is the loop-notification code and obj is a
                        // MessageAction.
                        if (msg.arg1 == R.id.browser_HandleloopNotification && msg.obj instanceof MessageAction)

                        {
                            MessageAction action = (MessageAction) msg.obj;

                            // still pending, so it has not been handled yet
                            if (viewModel.appContext.getDataModel().getPendingActions().contains(action))
                            {
                                viewModel.handleMessageAction(action);
                            }
                        }

                        break;

                    case R.id.loop_event_message_sent:
                        // The sent message is kept as lastMessage; a later stack animation end may
                        // send it with an invitation.
                        Message sentMessage = (Message) msg.obj;

                        FileUriResolver uriResolver = (FileUriResolver)viewModel.appContext.asContext().getSystemService("loop_path_resolver");

                        new File(uriResolver.uriToPath(sentMessage.getSnapshotUri()));

                        lastMessage(viewModel, msg);
                        break;
                }
            }
        }

        private static void lastMessage(ConversationBrowserViewModel viewModel, android.os.Message msg) {
            viewModel.lastMessage = (Message) msg.obj;
        }
    }

    /**
     * A delete animation posts interaction-mode request 101 at its start and 102 at its end;
     * receive animations use the same pair.
     */
    final void deleteStackCardAnimStarted() {
        postInteractionModeChangeRequest(appContext, 101);
    }

    final void deleteStackCardAnimEnded() {
        postInteractionModeChangeRequest(appContext, 102);
    }

    /**
     * Posts 102 and stops showing the actual thumb, so the new card falls back to the default
     * background.
     */
    final void receiveCardAnimEnded() {
        postInteractionModeChangeRequest(appContext, 102);

        setShowActualNewCard(false); // animation just ended
    }

    /**
     * Posts 101, then allows interaction and switches the new card to the real thumb.
     */
    final void receiveCardAnimStarted() {
        postInteractionModeChangeRequest(appContext, 101);

        interactionAllowed = true;

        setShowActualNewCard(true); // animation just started
    }

    /**
     * Maps the start ids of stack animations to handlers; other ids are ignored at start.
     */
    private Consumer<Integer> stackAnimationStartListener = new Consumer<Integer>(){
        @Override
        public void call(Integer animId){
            if(animId == R.anim.delete_card_anim) {
                deleteStackCardAnimStarted();
            } else if(animId == R.anim.anim_show_card_from_top) {
                receiveCardAnimStarted();
            }
        }
    };

    /**
     * At the end, the delete and show-from-top ids go to their handlers; any other id takes the
     * invitation branch.
     */
    private Consumer<Integer> stackAnimationEndListener = new Consumer<Integer>(){
        @Override
        public void call(Integer animId){
            if (animId == R.anim.delete_card_anim) {
                deleteStackCardAnimEnded();
            } else if(animId == R.anim.anim_show_card_from_top) {
                receiveCardAnimEnded();
            } else {
                // When any other stack animation ends, an inactive contact of the selected
                // conversation gets an invitation with the last sent card. It goes through
                // Facebook if the contact has a Facebook id, otherwise by email. Without a
                // selected conversation or a last sent message nothing is sent.
                Contact contact = null;
                Conversation selected = appContext.getDataModel().getSelectedConversation();
                if(selected != null && selected.getTarget() instanceof Contact){
                    contact = (Contact) selected.getTarget();
                }
                if (contact != null && contact.isInactive() && lastMessage != null) {
                    boolean fbInvite = false;
                    if(contact.getFbId() != null) {
                        fbInvite = true;
                    }
                    // toFileUri resolves the snapshot URI to a local path and wraps it as a file
                    // Uri for the invitation.
                    Uri fileLoc = toFileUri(lastMessage);
                    Context context = appContext.asContext();
                    if (fbInvite) {
                        new FacebookInvitation(context, fileLoc, lastMessage, contact.getFbId()).sendInvitation();
                    }
                    else {
                        new EmailInvitation(context, fileLoc, contact.getEmail()).sendWithCard();
                    }
                }
            }
        }
    };

    /**
     * Shared by stack items, the home screen and the loop button. The menu is chosen from the data
     * model's selection. The home menu gets a context that shows and enables every item; the
     * others get a context built from the selected conversation's current message. The dismiss
     * listener leaves touches unconsumed and restores state through stackItemMenuHidden, and
     * stackItemMenuShown runs right after the popup request is dispatched.
     */
    BiConsumer<View, View> stackItemMenuButtonClickHandler = new BiConsumer<View, View>(){
        @Override
        public void call(View menuButton, View anchor) {
            // dispatch generic message with anchor and menu id
            boolean bWrapContent = true;

            int menu = getAppropriateStackMenu();

            android.os.Message menuRequest;

            if(menu == R.menu.home_screen_menu){
                menuRequest = DialogHandler.createMenuPopupMessage(getAppropriateStackMenu(), anchor, 11, bWrapContent, new WrappingMenuItemContext());
            } else{
                menuRequest = DialogHandler.createMenuPopupMessage(getAppropriateStackMenu(), anchor, 11, bWrapContent, getAppropriateStackMenuContext());
            }

            ((PopupParams)menuRequest.obj).dismissTouchListener = new DismissTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    stackItemMenuHidden();
                }


            };

            appContext.getDispatcher().dispatchMessage(menuRequest);

            stackItemMenuShown(menu);
        }

    };

    /**
     * Each draw of the list asks the preloader to reload thumbs for the current range.
     */
    public Consumer<View> getOnListAfterDrawHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View item) {
                messageThumbPreloader.reloadMessages();
            }
        };
    }

    /**
     * Each draw of the new card also triggers a thumb reload.
     */
    public DrawnListener getOnNewCardDrawnHandler() {
        return new DrawnListener() {
            @Override
            public void onDrawn(View drawn) {
                messageThumbPreloader.reloadMessages();
            }
        };
    }


    /**
     * Passes the visible range to the preloader; if the waiting selection handler is a
     * MessageActionSelectionHandler, it receives the range first.
     */
    public BiConsumer<Integer, Integer> getOnListScrollIntensionHandler()
    {

        return new BiConsumer<Integer, Integer>() {
            @Override
            public void call(Integer from, Integer to) {

                if(conversationSelectionHandler != null && conversationSelectionHandler instanceof MessageActionSelectionHandler)
                {
                    ((MessageActionSelectionHandler)conversationSelectionHandler).call(from, to);
                }

                messageThumbPreloader.setPosition(from, to);
            }
        };
    }

    /**
     * Requests a new blank card once. Interaction is turned off after the request, so repeated
     * taps are dropped until something allows interaction again (showing the browser, selecting an
     * item, closing a menu or starting a receive animation).
     */
    public Consumer<View> getOnAddCardButtonClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                if (interactionAllowed) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 11;
                    msg.arg1 = R.id.conv_stack_new_blank_message;

                    appContext.getDispatcher().dispatchMessage(msg);
                    interactionAllowed = false;
                }
            }
        };
    }

    /**
     * Always false; the selected state reaches the view only through fireLoopButtonSelected
     * events.
     */
    public boolean getLoopButtonSelected(){return false;}

    /**
     * The old value is always the negation of the new one, so the two always differ.
     */
    public void fireLoopButtonSelected(boolean isSelected){
        firePropertyChange("loopButtonSelected", !isSelected, isSelected);
    }

    /**
     * Opens the same menu as a stack item, anchored on the loop button itself, then marks the
     * button as selected.
     */
    public Consumer<View> getOnLoopButtonClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                if (interactionAllowed) {
                    stackItemMenuButtonClickHandler.call(view, view);
                    fireLoopButtonSelected(true);

                }
            }
        };
    }

    /**
     * With no selected conversation, the home screen menu is chosen; a SimpleConversationTarget
     * gives the fixed-slot menu, and any other target gives stack_item_menu.
     */
    final int getAppropriateStackMenu()
    {
        Conversation conversation = appContext.getDataModel().getSelectedConversation();
        return conversation != null ? conversation.getTarget() instanceof SimpleConversationTarget ? R.menu.stack_item_fixed_slot_menu : R.xml.stack_item_menu : R.menu.home_screen_menu;
    }

    /**
     * Reads this view model's selectedConversation, which must be non-null here. An empty message
     * cursor gives a context with no message, which hides send-a-smile.
     */
    final MenuConfig getAppropriateStackMenuContext()
    {
        MenuConfig menuConfig = getSelectedConversation().getMessageCursor().isEmpty() ? new MessageMenuContext(null) : new MessageMenuContext(getSelectedConversation().getMessageCursor().getCurrent());
        return menuConfig;
    }


    /**
     * Menu context for the home screen: every item is shown and enabled, with the wrapping
     * list-popup theme.
     */
    static final class WrappingMenuItemContext implements MenuConfig {

        int theme = R.style.ListPopup_Wrap;

        @Override
        public final boolean shouldBePresent(int itemId) {
            return true;
        }

        @Override
        public final boolean isEnabled(int itemId) {
            return true;
        }

        @Override
        public final int getMenuTheme() {
            return theme;
        }
    }

    /**
     * Send-a-smile is offered only for an incoming message that is not FTE and not already smiled
     * at. An outgoing or null message hides the item and uses the plain ListPopup theme; an
     * eligible message uses the feedback theme. All other items are always shown and enabled.
     */
    static final class MessageMenuContext implements MenuConfig {

        boolean sendAsmileEnabled;
        int theme;

        public MessageMenuContext(Message message) {
            this.sendAsmileEnabled = message != null && message.isIncoming() && !message.isFTE() && !message.isSmiledAt();

            theme = sendAsmileEnabled ? R.style.ListPopup_Feedback : R.style.ListPopup;
        }

        @Override
        public final boolean shouldBePresent(int itemId) {
            if (itemId == R.id.conv_stack_send_a_smile) {
                return sendAsmileEnabled;

            } else {
                return true;
            }
        }

        @Override
        public final boolean isEnabled(int itemId) {
            return true;
        }

        @Override
        public final int getMenuTheme() {
            return theme;
        }
    }

    /**
     * Acts only while interaction is allowed: posts navigation request 201, then asks the store to
     * open its gallery from the more view.
     */
    public Consumer<View> getOnOptionsButtonClickHandler() {
        return new Consumer<View>(){
            @Override
            public void call(View item) {
                if (interactionAllowed) {
                    postNavigationMessage(appContext, 201);
                    appContext.getDispatcher().dispatchMessage(StoreViewModel.generateMessage(R.id.store_gallery_from_more_view));
                }
            }
        };
    }

    /**
     * Blocks interaction, dims the items (except for the home screen menu), and fires the browser
     * as disabled and the loop button as selected. When the selected conversation has messages and
     * the selected holder is a stack holder, a snapshot overlay of its stack is built once; a
     * failure is printed and leaves the overlay null.
     */
    final void stackItemMenuShown(int menuId)
    {
        interactionAllowed = false;

        if(menuId != R.menu.home_screen_menu)
        {
            setDimmed(true);
        }


        firePropertyChange("conversationBrowserEnabled", true, false);
        fireLoopButtonSelected(true);

        if(appContext.getDataModel().getSelectedConversation() != null && !appContext.getDataModel().getSelectedConversation().getMessageCursor().isEmpty()) {
            if (selectedBrowserViewHolder != null && selectedBrowserViewHolder instanceof ConversationStackItemHolder) {
                if (stackOverlay == null) {
                    try {
                        ConversationStackItemHolder holder = (ConversationStackItemHolder) selectedBrowserViewHolder;

                        stackOverlay = StackSnapshotOverlay.create(holder.stack, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Undoes stackItemMenuShown: undims, allows interaction, fires the browser as enabled and the
     * loop button as deselected, and disposes the overlay so the next menu builds a fresh one.
     */
    final void stackItemMenuHidden()
    {
        setDimmed(false);
        interactionAllowed = true;

        firePropertyChange("conversationBrowserEnabled", false, true);
        fireLoopButtonSelected(false);

        if(stackOverlay != null)
        {
            stackOverlay.dispose();
            stackOverlay = null;
        }
    }

    /**
     * Dimmed means the shared desaturating filter plus alpha 0.37 on all items; undimmed means no
     * filter and alpha 1.
     */
    final void setDimmed(boolean dimmed) {
        if (dimmed) {
            setAllItemsFilter(getDimFilter());
            setAllItemsAlpha(DIMMED_ALPHA);
        } else {
            setAllItemsFilter(null);
            setAllItemsAlpha(1);
        }
    }

    private ColorFilter dimFilter;

    /**
     * Built once and reused: a color matrix with saturation 0.37, where 0 would be grayscale and 1
     * the original colors.
     */
    private ColorFilter getDimFilter() {
        if (dimFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(DIMMED_ALPHA);
            dimFilter = new ColorMatrixColorFilter(matrix);
        }
        return dimFilter;
    }

    /**
     * Fires before storing, so the event carries the previous filter as its old value.
     */
    private void setAllItemsFilter(ColorFilter filter) {
        firePropertyChange("allItemsFilter", allItemsFilter, filter);
        allItemsFilter = filter;
    }

    public ColorFilter getAllItemsFilter() {
        return allItemsFilter;
    }

    /**
     * Besides the alpha, re-fires the indicator color and the new-card alpha with placeholder old
     * values of -1.
     */
    private void setAllItemsAlpha(float alpha) {
        firePropertyChange("allItemsAlpha", allItemsAlpha, alpha);
        allItemsAlpha = alpha;
        firePropertyChange("indicatorColor", -1, getIndicatorColor());
        firePropertyChange("newCardAlpha", -1f, getNewCardAlpha());

    }

    public float getAllItemsAlpha() {
        return allItemsAlpha;
    }

    /**
     * Resolves the message's snapshot URI to a local path through the path-resolver service and
     * returns it as a file Uri.
     */
    final Uri toFileUri(Message message)
    {
        FileUriResolver uriResolver = (FileUriResolver)appContext.asContext().getSystemService("loop_path_resolver");

        return Uri.fromFile(new File(uriResolver.uriToPath(message.getSnapshotUri())));
    }

    /**
     * Turns on the actual thumb before dispatching the notification message that runs the action.
     */
    final void dispatchMessageActionRunRequest(MessageAction messageAction)
    {
        setShowActualNewCard(true);
        appContext.getDispatcher().dispatchMessage(MessageManager.createNotificationMessage(messageAction));
    }

    /**
     * With no list selection, interaction is blocked and the selected holder cleared, so
     * stackItemMenuShown builds no overlay.
     */
    public Consumer<CustomAdapterView<?>> getOnConversationNothingSelectedHandler() {
        return new Consumer<CustomAdapterView<?>>(){
            @Override
            public void call(CustomAdapterView<?> item) {
                interactionAllowed = false;
                selectedBrowserViewHolder = null;
            }
        };
    }

    /**
     * Drops references and disposes the gesture manager and indicator helper. appContext becomes
     * null, so no handler that reads it may run afterwards.
     */
    @Override
    public void dispose() {
        appContext = null;
        allItemsFilter = null;
        browserMessageHandler = null;
        conversationItemViewModel = null;
        conversationsAdapter = null;
        conversationSelectionObserver = null;
        conversationTransitionListener = null;
        currentNotificationObserver = null;

        if (gestureManager != null) {
            gestureManager.dispose();
            gestureManager = null;
        }

        if(messageIndicatorAnimationHelper != null){
            messageIndicatorAnimationHelper.dispose();
            messageIndicatorAnimationHelper = null;
        }

        messageThumbPreloader = null;
    }

    final AnimationFactory getApplicationResources() {
        return (AnimationFactory)appContext.asContext().getSystemService("loop_app_resources");
    }

    /**
     * Built once, on the first handled new-card touch; one BasicGestureHandler feeds the listener
     * below with the taps and drags on the new card.
     */
    final GestureManager getGestureManager() {
        if (gestureManager == null) {
            gestureManager = new GestureManager(appContext.asContext());
            BasicGestureHandler.Config tgConfig = new BasicGestureHandler.Config();
            tgConfig.setTrackDoubleTap(false); // prevent DOUBLE_TAP GestureAdapter handling
            // Gesture detection
            BasicGestureHandler basicGestureHandler = new BasicGestureHandler(1, tgConfig);

            gestureManager.registerTouchInteractionListener(basicGestureHandler);
            gestureManager.registerGestureListener(BasicGestureHandler.class, new BasicGestureListenerAdapter() {

                // A tap is consumed only when the current pending action is an enabled NEW card or
                // a FEEDBACK action; otherwise it is passed on.
                @Override
                public boolean onSingleTapUp(BasicGestureHandler recognizer) {
                    boolean bGestureProcessed = false;

                    if (getCurrentPendingAction() != null) {
                        if (isCurrentPendingActionNewCard() && getCurrentPendingAction().isEnabled()) {
                            //show new message
                            notificationClicked();
                            bGestureProcessed = true;

                        } else if (getCurrentPendingAction().getType() == MessageAction.Type.FEEDBACK) {
                            //notify smile feedback
                            notificationClicked();
                            bGestureProcessed = true;
                        }
                    }

                    return bGestureProcessed;
                }

                // First drops any end listener set by an earlier release. A drag starts only on an
                // enabled NEW action: that action's conversation is selected, the start Y recorded
                // and the receive animation started.
                @Override
                public boolean onDragStart(BasicGestureHandler recognizer) {
                    boolean gestureHandled = false;

                    newCardAnimationHelper.setAnimationEndListener(null);

                    if (isCurrentPendingActionNewCard() && getCurrentPendingAction().isEnabled()) {
                        selectRelatedConversation(getCurrentPendingAction().getMessage());
                        cardDragStartY = recognizer.getCurrentY();

                        startReceivingAnimation();

                        gestureHandled = true;
                    }

                    return gestureHandled;

                }

                // Progress is the downward distance from the start Y times cardDragKoef, clamped
                // to 0..1. With card top plus height of 1000 px, the factor is 1/770: dragging 385
                // px gives 0.5, 800 px clamps to 1, and an upward drag gives 0. The same progress
                // drives both the indicator fade and the card.
                @Override
                public boolean onDrag(BasicGestureHandler recognizer) {
                    float animationProgress = Math.max(Math.min(cardDragKoef * (-cardDragStartY + recognizer.getCurrentY()), 1), 0);

                    feedIndicatorFadeOut(animationProgress);

                    newCardAnimationHelper.setProgress(animationProgress);

                    return true;
                }

                // Reverses when nothing is selected, when the selection is not the pending
                // message's conversation, or when the selection has messages and progress is under
                // 0.24 (0.2 reverses, 0.3 finishes). With an empty selected conversation, any drag
                // finishes. On reverse, the end listener turns off the actual card and refreshes
                // the indicators.
                @Override
                public boolean onDragEnd(BasicGestureHandler recognizer) {

                    if (getSelectedConversation() == null ||
                            !getSelectedConversation().equals(appContext.getConversationLookup().findConversationForMessageOrNull(getCurrentPendingAction().getMessage())) ||
                            (!getSelectedConversation().getMessageCursor().isEmpty() &&
                                    newCardAnimationHelper.getProgress() < dragCardLimitValue)) {
                        newCardAnimationHelper.setAnimationEndListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                setShowActualNewCard(false); // animation just ended
                                updateNewMessagesIndication();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setShowActualNewCard(false); // animation just ended
                                updateNewMessagesIndication();
                            }
                        });
                        newCardAnimationHelper.reverse();
                        // fast fade out
                        finishIndicatorFadeOut(true);
                    } else {
                        finishReceivingAnimation();
                    }

                    return true;
                }


            });
        }

        return gestureManager;
    }

    /**
     * Plays the whole receive animation without a drag by starting it and finishing it at once.
     */
    final void playReceivingAnimation()
    {
        startReceivingAnimation();
        finishReceivingAnimation();
    }

    /**
     * Starts the reversed show-card animator with a linear interpolator, shows the real thumb and
     * starts the indicator fade, then refreshes the indicators so they see the running animation.
     */
    final void startReceivingAnimation()
    {
        newCardAnimationHelper.startAnimator(getApplicationResources().getAnimator(R.anim.anim_show_card_from_top_reversed), new LinearInterpolator());
        setShowActualNewCard(true);
        startIndicatorFadeOut();
        updateNewMessagesIndication();
    }

    final void finishReceivingAnimation()
    {
        // Stack overlay animations stay off until the finish ends. The end listener then handles
        // the pending action, turns them back on, hides the indicator and puts the new-card
        // thumbnail back in its place for the next card.
        conversationItemViewModel.setStackOverlayAnimsEnabled(false);

        newCardAnimationHelper.setAnimationEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                notificationClicked();
                conversationItemViewModel.setStackOverlayAnimsEnabled(true);
                setIndicatorVisibility(View.GONE);
                newCardAnimationHelper.reset();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                notificationClicked();
                conversationItemViewModel.setStackOverlayAnimsEnabled(true);
                setIndicatorVisibility(View.GONE);
                newCardAnimationHelper.reset();
            }
        });
        newCardAnimationHelper.finish();
        // The indicator fade is run to its end here, not reversed as on a cancelled drag.
        finishIndicatorFadeOut(false);
    }

    /**
     * Alpha goes from 1 to 0 over the receive-card duration, but the interpolator compresses it.
     * Input 0.035 yields 0.5 and input 0.07 or more yields 1, so the indicator is gone after the
     * first 7% of the animation or the drag.
     */
    private void startIndicatorFadeOut()
    {
        AlphaAnimation animation = new AlphaAnimation(1, 0);

        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // indicator is fully faded after the first part of the animation
                return Math.min(input/INDICATOR_FADE_PERCENT_NEW_CARD_DRAG_ANIM, 1f);
            }
        });

        // The duration is the same resource the receive-card animation uses, so both span the same
        // time.
        animation.setDuration(appContext.asContext().getResources().getInteger(R.integer.receive_card_animation_duration));

        messageIndicatorAnimationHelper.startAnimation(animation);
    }

    /**
     * During a drag, the indicator helper gets the same 0..1 progress as the card.
     */
    final void feedIndicatorFadeOut(float fraction)
    {
        messageIndicatorAnimationHelper.setProgress( fraction);
    }

    /**
     * Fast reverses the fade and brings the indicator back; otherwise the fade runs to its end.
     */
    final void finishIndicatorFadeOut(boolean bFast)
    {
        if(bFast) {
            messageIndicatorAnimationHelper.reverse();
        }
        else {
            messageIndicatorAnimationHelper.finish();
        }
    }

    /**
     * Null-safe because the helper is created lazily; it is checked at touch-down and by the
     * uploading, preloader and indicator-click logic.
     */
    final boolean isNewCardAnimation()
    {

        return newCardAnimationHelper != null && newCardAnimationHelper.isRunning();
    }

    public TouchListener getOnNewCardTouchHandler() {
        return new TouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                boolean touchConsumed = false;
                // ACTION_DOWN falls through to the default case, so both reach the gesture manager
                // when no animation runs. A skipped session returns false, leaving the events to
                // other listeners.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        skipTouchSession = isNewCardAnimation();
                        if(skipTouchSession) {
                            return touchConsumed;
                        }

                    default:
                    {
                        if(skipTouchSession) {
                            return touchConsumed;
                        }
                    }
                }

                // The animation helpers are created on the first handled touch and aimed at
                // siblings of the touched view. Until then isNewCardAnimation() is false, so the
                // first touch-down is never skipped. The drag, receive and indicator-fade methods
                // use these helpers without a null check, so they depend on this having run first.
                if(newCardAnimationHelper == null)
                {
                    View newCardView = ((ViewGroup)view.getParent()).findViewById(R.id.cb_newMessage_card);

                    newCardAnimationHelper = new AnimationHelper();
                    newCardAnimationHelper.setTarget(newCardView);
                }

                if(messageIndicatorAnimationHelper == null)
                {
                    View indicatorView = ((ViewGroup)view.getParent()).findViewById(R.id.cb_newMessage_indicator);
                    messageIndicatorAnimationHelper = new AnimationHelper();
                    messageIndicatorAnimationHelper.setTarget(indicatorView);
                    messageIndicatorAnimationHelper.setAnimationEndListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            messageIndicatorAnimationHelper.reset();
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            messageIndicatorAnimationHelper.reset();
                        }
                    });
                }

                // Computed once as 1 / (0.77 × (card top + card height)), so a drag over 77% of
                // that span gives full progress: top 200 plus height 800 gives 1/770.
                if(Float.isNaN(cardDragKoef))
                {
                    float touchableValue = (getApplicationResources().getDimen(R.id.dimen_cb_cardGlobalTop) +
                                            getApplicationResources().getDimen(R.id.dimen_cb_card_height));
                    cardDragKoef = 1f / (0.77f * touchableValue);

                }

                touchConsumed = getGestureManager().onTouchEvent(event);

                return touchConsumed;
            }
        };
    }

    /**
     * Ignored while interaction is blocked or a new-card animation runs, so a tap cannot handle
     * the action in the middle of a drag.
     */
    public Consumer<View> getOnNotificationIndicatorClickHandler() {
        return new Consumer<View>(){
            @Override
            public void call(View item) {
                if (interactionAllowed && !isNewCardAnimation()) {
                    notificationClicked();
                }
            }
        };
    }

    final MessageAction getCurrentPendingAction()
    {
        return appContext.getDataModel().getCurrentPendingAction();
    }



    /**
     * Reads the feedback and new-card colors and the disabled alpha fraction from resources.
     */
    private void initIndicatorColors() {
        final Resources resources = appContext.asContext().getResources();

        feedbackColor = resources.getColor(R.color.cb_indicator_feedback);
        newCardColor = resources.getColor(R.color.cb_indicator_newCard);

        newCardDisabledAlpha = getApplicationResources().getFraction(R.fraction.cb_new_card_disabled_alpha);
    }

    /**
     * 0 when no action is pending; FEEDBACK actions get feedbackColor and any other type gets
     * newCardColor.
     */
    public int getIndicatorColor() {
        MessageAction currentAction = getCurrentPendingAction();
        return currentAction == null ? 0 : currentAction.getType() == MessageAction.Type.FEEDBACK ? feedbackColor : newCardColor;
    }

    @SuppressWarnings("unused")
    private int applyAlphaAsTint(int color, float alpha) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * alpha), (int) (Color.green(color) * alpha), (int) (Color.blue(color) * alpha));
    }

    final void selectRelatedConversation(Message message) {
        AbstractConversation conversation = appContext.getConversationLookup().findConversationForMessage(message);
        // This uses findConversationForMessage, not findConversationForMessageOrNull. A message
        // without a conversation leaves the selection unchanged.
        if (conversation != null) {
            setSelectedConversation(conversation, false);
        }
    }

    /**
     * Null and disabled actions are ignored; every branch below ends in a run request, a receive
     * animation or a deferred handler.
     */
    final void handleMessageAction(MessageAction messageAction)
    {
        if(messageAction != null && messageAction.isEnabled())
        {
            Conversation actionMessageParentConversation = appContext.getConversationLookup().findConversationForMessageOrNull(messageAction.getMessage());

            // A FEEDBACK action first selects its message inside its conversation, when that
            // conversation is found.
            if(messageAction.getType() == MessageAction.Type.FEEDBACK) // smile feedback message should be selected
            {
                if(actionMessageParentConversation != null)
                {
                    AbstractConversation.selectMessage(actionMessageParentConversation, messageAction.getMessage());
                }
            }

            // With no parent conversation and a non-empty list, a NEW action selects its related
            // conversation and plays the full receive animation, and other types get a run
            // request. An empty list always gets a run request.
            if(actionMessageParentConversation == null)
            {
                if(appContext.getDataModel().getConversations().size() > 0)
                {
                    Conversation currentConversation = appContext.getDataModel().getSelectedConversation();
                    int currentConversationIndex = currentConversation != null ? appContext.getDataModel().getConversations().indexOf(currentConversation) : 0;

                    if(messageAction.getType() == MessageAction.Type.NEW) {
                        selectRelatedConversation(messageAction.getMessage());
                        playReceivingAnimation();
                    }
                    else
                    {
                        dispatchMessageActionRunRequest(messageAction);
                    }
                }
                else
                {
                    dispatchMessageActionRunRequest(messageAction);
                }
            }
            else if(actionMessageParentConversation.equals(getSelectedConversation()))
            {
                // lets just run required action
                dispatchMessageActionRunRequest(messageAction);
            }
            else
            {
                // A parent other than the current selection is selected first; the handler acts
                // once that selection arrives.
                selectAndHandleOnSelection(actionMessageParentConversation, new MessageActionSelectionHandler(messageAction));
            }
        }
    }

    /**
     * Waits in conversationSelectionHandler until its conversation is selected. The action is
     * cleared after first use, so it acts at most once.
     */
    final class MessageActionSelectionHandler implements Consumer<Conversation>, BiConsumer<Integer, Integer> {

        private MessageAction messageAction;

        public MessageActionSelectionHandler(MessageAction messageAction)
        {
            this(messageAction, true);
        }

        /**
         * With backwardAnim and an enabled NEW action, the receive animation plays right away and
         * the action is cleared, so the later selection call does nothing. The one-argument
         * constructor always passes true.
         */
        public MessageActionSelectionHandler(MessageAction messageAction, boolean backwardAnim)
        {
            this.messageAction = messageAction;

            if(backwardAnim && this.messageAction.getType() == MessageAction.Type.NEW && this.messageAction.isEnabled())
            {

                playReceivingAnimation();
                this.messageAction = null; // INVALIDATE - do not call
            }
        }


        @Override
        public final void call(Integer first, Integer second) {
        }

        /**
         * On selection, an enabled NEW action plays the receive animation; anything else is
         * dispatched as a run request.
         */
        @Override
        public final void call(Conversation object) {

            if(messageAction != null) {


                if (messageAction.getType() == MessageAction.Type.NEW && messageAction.isEnabled()) {
                    playReceivingAnimation();
                } else {
                    dispatchMessageActionRunRequest(messageAction);
                }
                messageAction = null; // INVALIDATE - do not call again
            }
        }

    }

    public boolean getConversationBrowserEnabled()
    {
        return conversationBroserEnabaled;
    }

    public int getReceivedMessageVisibility() {
        return receivedMessageVisibility;
    }

    public int getIndicatorVisibility() {
        return indicatorVisibility;
    }

    /**
     * The old value passed is the stored one minus one, so it differs from the stored value even
     * when the new value is the same: stored and new both VISIBLE (0) send -1 and 0.
     */
    final void setIndicatorVisibility(int indicatorVisibility) {
        firePropertyChange("indicatorVisibility", this.indicatorVisibility - 1, indicatorVisibility);
        this.indicatorVisibility = indicatorVisibility;
    }

    public int getPreloaderIndicatorVisibility() {
        return preloaderIndicatorVisibility;
    }

    /**
     * Uses the same minus-one old value as setIndicatorVisibility.
     */
    final void setPreloaderIndicatorVisibility(int preloaderIndicatorVisibility) {
        firePropertyChange("preloaderIndicatorVisibility", this.preloaderIndicatorVisibility - 1, preloaderIndicatorVisibility);
        this.preloaderIndicatorVisibility = preloaderIndicatorVisibility;
    }

    /**
     * Uses the same minus-one old value as setIndicatorVisibility.
     */
    final void setReceivedMessageVisibility(int receivedMessageVisibility) {
        firePropertyChange("receivedMessageVisibility", this.receivedMessageVisibility - 1, receivedMessageVisibility);
        this.receivedMessageVisibility = receivedMessageVisibility;
    }

    /**
     * True only for a current NEW action that is enabled; no action, a FEEDBACK action or a
     * loading NEW action gives false.
     */
    public boolean getNewCardEnabled(){
        return getCurrentPendingAction() != null && getCurrentPendingAction().getType() == MessageAction.Type.NEW ? getCurrentPendingAction().isEnabled() : false;
    }

    /**
     * 1 when the new card is enabled, otherwise the disabled fraction read from resources.
     */
    public float getNewCardAlpha() {
        return getNewCardEnabled() ? 1.0f : newCardDisabledAlpha;
    }

    /**
     * Listens for actions added to and removed from the pending list, binds the current one and
     * computes the indicators. The thumb callback registered with the provider cares only about
     * the current NEW action's snapshot, so thumbs for other messages do not refresh the new card.
     */
    private void bindMessageNotifications()
    {
        getPendingActions().addOnItemAddListener(onNewNotificationAddedListener);
        getPendingActions().addOnItemRemoveListener(onNotificationRemovedListener);
        bindCurrentNotification();
        updateNewMessagesIndication();

        newCardThumbUpdateCallback = new MessageThumbUpdateCallback() {
            @Override
            public void onThumbComplete(Uri uri) {
                // This refreshes only for the thumb of the current pending new card while the
                // actual card is shown. The change is fired from a Runnable passed to LoopUtils.runOnUiThreadIfActivity.
                if(isCurrentPendingActionNewCard() && uri.equals(getCurrentPendingAction().getMessage().getSnapshotUri()) && shouldShowActualNewCard())
                {
                    LoopUtils.runOnUiThreadIfActivity(appContext.asContext(), new Runnable() {
                        @Override
                        public void run() {
                            fireNewCardBitmapChange();
                        }
                    });
                }
            }

            @Override
            public boolean careFor(Uri thumb) {
                return isCurrentPendingActionNewCard() && thumb.equals(getCurrentPendingAction().getMessage().getSnapshotUri());

            }
        };

        getMessageThumbProvider().addThumbUpdateCallback(newCardThumbUpdateCallback);
    }

    /**
     * A NEW action that is not yet enabled counts as loading; this drives the preloader indicator.
     */
    private boolean isCurrentPendingActionLoading()
    {
        return getCurrentPendingAction() != null && getCurrentPendingAction().getType() == MessageAction.Type.NEW && !getCurrentPendingAction().isEnabled();
    }

    final boolean isCurrentPendingActionNewCard()
    {
        return getCurrentPendingAction() != null && getCurrentPendingAction().getType() == MessageAction.Type.NEW;
    }


    /**
     * Hidden maps to INVISIBLE, which keeps layout space; the uploading indicator uses GONE
     * instead.
     */
    private static int getVisibility(boolean visible)
    {
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Called from upload start and end events.
     */
    final void setUploading(boolean bStart)
    {
        bUploading = bStart;
        updateUploadingIndicatorVisibility();
    }

    /**
     * Shown only while uploading, while the new-message indicator is not VISIBLE and while no
     * new-card animation runs. With pending actions shown it stays GONE during an upload, and
     * appears once they are gone.
     */
    private void updateUploadingIndicatorVisibility()
    {
        setUploadingIndicatorVisibility(bUploading && getIndicatorVisibility() != View.VISIBLE && !isNewCardAnimation());
    }

    /**
     * showIndicators false also forces GONE; the old value is minus one, as in the other
     * visibility setters.
     */
    private void setUploadingIndicatorVisibility(boolean visible)
    {
        int visibility = visible && showIndicators ? View.VISIBLE : View.GONE;
        firePropertyChange("uploadingIndicatorVisibility", uploadingIndicatorVisibility - 1, visibility);
        uploadingIndicatorVisibility = visibility;
    }


    public int getUploadingIndicatorVisibility()
    {
        return uploadingIndicatorVisibility;
    }

    /**
     * Only a real change triggers a full indicator refresh.
     */
    public void setShowIndicators(boolean indicators) {
        if (showIndicators != indicators) {
            showIndicators = indicators;
            updateNewMessagesIndication();
        }
    }

    /**
     * Recomputes every indicator from the pending list and the current action. Two pending actions
     * with the current NEW one not yet enabled, indicators on and no animation give text "2",
     * newCardEnabled false, the disabled alpha, and preloader, indicator and received-message all
     * VISIBLE. The uploading indicator comes last because it reads the indicator visibility set
     * just before it.
     */
    final void updateNewMessagesIndication() {
        firePropertyChange("newMessagesIndicatorText", null, getNewMessagesIndicatorText());
        firePropertyChange("newCardEnabled", !getNewCardEnabled(), getNewCardEnabled());
        firePropertyChange("indicatorColor", -1, getIndicatorColor());
        firePropertyChange("newCardAlpha", -1f, getNewCardAlpha());

        setPreloaderIndicatorVisibility(getVisibility(
                getPendingActions().size() > 0 && isCurrentPendingActionLoading() && showIndicators
                        && !isNewCardAnimation()
        ));

        setIndicatorVisibility(getVisibility(getPendingActions().size() > 0 && showIndicators));
        setReceivedMessageVisibility(getVisibility(isCurrentPendingActionNewCard() && showIndicators));
        fireNewCardBitmapChange();
        updateUploadingIndicatorVisibility();
    }

    /**
     * Stores the bitmap first so it is reference-counted, then fires with a null old value and
     * reads it back through getNewCardThumb, which replaces a recycled bitmap.
     */
    final void fireNewCardBitmapChange()
    {
        setNewCardThumb(getNewCardBitmap());
        firePropertyChange("newCardBitmap", null, getNewCardThumb());
    }

    /**
     * The real thumb only for an enabled NEW action while showing the actual card is on; otherwise
     * the provider's default background.
     */
    public Bitmap getNewCardBitmap()
    {
        return isCurrentPendingActionNewCard() && getCurrentPendingAction().isEnabled() && shouldShowActualNewCard() ? getMessageThumbProvider().getMessageThumb(getCurrentPendingAction().getMessage()) : getMessageThumbProvider().getDefaultMessageBackground();
    }

    /**
     * Ignores recycled bitmaps and the bitmap already held (by equals). Otherwise the held bitmap
     * is released and the new one acquired, so each bitmap this field takes is acquired once and
     * released when replaced.
     */
    final void setNewCardThumb(Bitmap thumb)
    {
        if((thumb != null && thumb.isRecycled()) || (this.newCardThumb != null && this.newCardThumb.equals(thumb)))
        {
            return;
        }

        if(this.newCardThumb != null)
        {
            getBitmapManager().release(this.newCardThumb);
        }

        this.newCardThumb = thumb;

        if(this.newCardThumb != null)
        {
            getBitmapManager().acquire(this.newCardThumb);
        }

    }

    /**
     * A recycled held bitmap is swapped for the default background before it is returned.
     */
    private Bitmap getNewCardThumb()
    {
        if(newCardThumb != null && newCardThumb.isRecycled())
        {
            newCardThumb = getMessageThumbProvider().getDefaultMessageBackground();
        }
        return newCardThumb;
    }

    private BitmapRefCounter getBitmapManager()
    {
        return (BitmapRefCounter)appContext.asContext().getSystemService("loop_bitmap_man");
    }

    /**
     * Decide, if actual "new message card" thumb should be shown
     * instead of the default message background.
     *
     * @return true if actual thumb should be returned
     */
    final boolean shouldShowActualNewCard()
    {
        return bShouldShowActualNewCard;
    }

    /**
     * Only a real change refreshes the bitmap, so repeated calls with the same value fire nothing.
     */
    final void setShowActualNewCard(boolean show)
    {
        if(bShouldShowActualNewCard != show) {
            bShouldShowActualNewCard = show;
            fireNewCardBitmapChange();
        }
    }

    private MessageThumbProvider getMessageThumbProvider()
    {
        return (MessageThumbProvider) appContext.asContext().getSystemService("bm_loop_msg_thumb_provider");
    }

    /**
     * With a current action, takes its bitmap and adds the observer so later changes to that
     * action refresh the card; with none, nothing is bound.
     */
    final void bindCurrentNotification() {
        if (getCurrentPendingAction() != null) {

            setNewCardThumb(getNewCardBitmap());
            getCurrentPendingAction().addObserver(currentNotificationObserver);
        }
    }

    /**
     * Any change on the bound action refreshes the thumb and all indicators.
     */
    private MessageAction.MessageActionObserver currentNotificationObserver = new MessageAction.MessageActionObserver() {
        @Override
        public void onActionChanged() {
            setNewCardThumb(getNewCardBitmap());
            updateNewMessagesIndication();
        }
    };

    /**
     * The pending count as text: "0" with none, "3" with three.
     */
    public String getNewMessagesIndicatorText() {
        return String.valueOf(getPendingActions().size());
    }

    /**
     * On add, the indicators are refreshed and the current action bound, so a newly current action
     * gets the observer.
     */
    private CollectionItemChangeListener<MessageAction> onNewNotificationAddedListener = new CollectionItemChangeListener<MessageAction>() {
        @Override
        public void onCollectionItemChanged(int index, MessageAction item) {
            updateNewMessagesIndication();
            bindCurrentNotification();
        }
    };

    private CollectionItemChangeListener<MessageAction> onNotificationRemovedListener = new CollectionItemChangeListener<MessageAction>() {
        @Override
        public void onCollectionItemChanged(int index, MessageAction item) {
            // The reset runs later through appContext.postOnUiThread, not inside the list callback.
            // Indicators are first set to INVISIBLE and the actual card turned off, then
            // everything is recomputed for the new current action.
            appContext.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setReceivedMessageVisibility(View.INVISIBLE);

                    setIndicatorVisibility(View.INVISIBLE);
                    setPreloaderIndicatorVisibility(View.INVISIBLE);

                    setShowActualNewCard(false);

                    updateNewMessagesIndication();
                    bindCurrentNotification();
                }
            });

        }
    };

    /**
     * Handles the current pending action unless a selection for an earlier action is still
     * awaited, in which case the click is dropped.
     */
    final void notificationClicked() {
        if(!isHandlingConversationSelection())
        {
            handleMessageAction(getCurrentPendingAction());
        }

    }



}
