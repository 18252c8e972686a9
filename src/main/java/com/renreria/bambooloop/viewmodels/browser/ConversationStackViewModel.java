/*
 * Backs a conversation stack list item by turning view events into dispatcher messages and
 * data-model updates. Views take their listeners from the getters here, and those callbacks drive
 * three flows: editing the title in a popup window, a delete-card overlay that leads to a delete
 * menu and a confirm alert, and buffering message-cursor events while the item renders offscreen.
 * Dimming and touch-interception requests go out through consumers the owner injects, and property
 * changes announce when metadata blinking pauses. Popup and alert results come back through a
 * nested handler, which must subscribe to a result id before each request is sent.
 */
package com.renreria.bambooloop.viewmodels.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.DeleteCardOverlay;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.BiConsumerAdapter;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding2.LongClickListener;
import com.renreria.bambooloop.binding2.TouchListener;
import com.renreria.bambooloop.creation.ConversationStackHandler;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.SimpleConversationTarget;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.data.cursor.ListCursor;
import com.renreria.bambooloop.data.cursor.ListCursorEventAccumulator;
import com.renreria.bambooloop.dispatch.EventAccumulator;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.popup.PopupParams;
import com.renreria.bambooloop.popup2.DismissTouchListener;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.views.ConversationStack;
import com.renreria.bambooloop.views.EditTextView;
import com.renreria.bambooloop.views.EditableTextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public class ConversationStackViewModel extends CBListItemViewModel {

    private static final String TAG = ConversationStackViewModel.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final long serialVersionUID = 1;

    private Consumer<Integer> stackStartAnimListener;
    /**
     * Package-private, unlike its sibling. The card animation end handler calls it with the
     * animation resource id before doing its own work.
     */
    Consumer<Integer> stackEndAnimListener;
    private boolean stackOverlayAnimsEnabled = true;

    // 0 - normal, 4 - offscreen
    private int renderMode = 0;

    /**
     * Kept apart from the data model's selected conversation. Only the offscreen accumulator reads
     * it; the title and delete paths query the data model instead.
     */
    private Conversation selectedConversation;
    /**
     * Created by reinitOffscreenEvents while in render mode 4. Leaving that mode only releases it,
     * so it can stay non-null until stackChanged, clearOffscreenEvents or dispose disposes it and
     * clears the field.
     */
    private EventAccumulator<ListCursor<Message>> messagesOffscreenEvents;

    /**
     * Injected by the owner. A null value makes setDimmed a no-op.
     */
    private Consumer<Boolean> dimCallable;

    /**
     * Injected by the owner. A null value makes postDisallowInteractionRequest a no-op.
     */
    private Consumer<Boolean> disallowInteractionRequestCallable;

    /**
     * Non-null only between showDeleteCard and hideDeleteCard.
     */
    private DeleteCardOverlay deleteStackOverlay;
    /**
     * Built lazily on first use by getDeleteMenuParams and reused for every later delete menu.
     */
    private PopupParams deleteMenuParams;

    /**
     * Field initializers run after the superclass constructor returns, so the handler is built
     * from a fully constructed superclass part of this object.
     */
    private LoopContextHandler deletePopupResultsHandler = new DeleteMessageHandler(this);

    public ConversationStackViewModel(LoopHost host) {
        super(host);
    }


    @Override
    protected void onMenuButtonClicked(View button, View anchor) {
        // Asks the dispatcher for a popup menu anchored at the given view. The menu resource
        // depends on the selected conversation's target type.
        appContext.getDispatcher().dispatchMessage(
                DialogHandler.createPopupMessage(getAppropriateStackMenu(),
                        anchor, 11));
    }

    /**
     * Reads the data model's selected conversation, not the selectedConversation field. A null
     * conversation falls through to the general stack menu.
     */
    private int getAppropriateStackMenu() {

        // conversations with a simple target get the fixed slot menu
        Conversation conversation = appContext.getDataModel().getSelectedConversation();
        if(conversation != null && conversation.getTarget() instanceof SimpleConversationTarget) {
            return R.menu.stack_item_fixed_slot_menu;
        }

        return R.xml.stack_item_menu;
    }

    public Consumer<View> getOnTitleClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View val) {
                // Inflates a fresh popup layout on every title click, so each edit gets its own
                // window and input field.
                final View root = ((LayoutInflater) val.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.editable_text_popuop_window, null, false);

                final EditableTextView cbItemTextView = (EditableTextView)val;
                // Tells the label that editing began; the overridden dismiss later calls
                // onTextEditFinish to close the pair.
                cbItemTextView.onTextEditStart();

                // Captured before editing starts, so a blank entry can restore it.
                final String oldTitle = cbItemTextView.getText().toString();

                final EditTextView inputTextView = (EditTextView)root.findViewById(R.id.popup_window_edit_text);
                inputTextView.setText(cbItemTextView.getText());

                AnimationFactory resources = (AnimationFactory)appContext.asContext().getSystemService(
                        "loop_app_resources"
                );

                // The popup takes the stack item's width and the clicked label's height. The input
                // field is capped at the label's maximum width.
                int width = resources.getDimen(R.id.dimen_cb_stack_item_width);
                int maxWidth = resources.getDimen(R.id.dimen_cb_convItem_label_maxWidth);
                inputTextView.setWidth(maxWidth);
                inputTextView.setMaxWidth(maxWidth);

                // Passing true as the last argument makes the window focusable, which lets the
                // input field take keyboard focus.
                final PopupWindow window = new PopupWindow(root, width, val.getHeight(), true) {

                    // Every way of closing the window runs through this override, including the
                    // back key and outside touches. It commits the edit before the window actually
                    // closes.
                    @Override
                    public void dismiss() {

                        // The text is trimmed, so input of only spaces counts as empty and the old
                        // title is restored. For example, "  Trip " is saved as "Trip", while "
                        // " restores the previous title.
                        String result = inputTextView.getText().toString().trim();

                        if(result.isEmpty()) {
                            result = oldTitle;
                        }

                        cbItemTextView.setText(result);
                        cbItemTextView.onTextEditFinish();

                        // call data model
                        appContext.getDataModel().getSelectedConversation().setTitle(result);

                        cbItemTextView.invalidate();

                        // dismiss the window itself after a short delay
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        superDismiss();
                                    }
                                },
                                50);
                    }

                    // Gives the delayed Runnable a way to reach PopupWindow.dismiss, since the
                    // override above would otherwise re-run the commit logic.
                    public void superDismiss() {
                        super.dismiss();
                    }
                };

                // A pre-IME listener sees the back key before the soft keyboard does, so one back
                // press commits and closes the popup instead of only hiding the keyboard. Any
                // other key is returned unhandled.
                inputTextView.setOnKeyPreImeListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // handle back key
                        boolean handled = false;
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            handled = true;
                            window.dismiss();
                        }

                        return handled;
                    }
                });

                window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                // Keeps the soft keyboard open while the popup is shown, so typing can start at
                // once.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                // Zero clears the window animation, so the popup appears and disappears without a
                // transition.
                window.setAnimationStyle(0);

                window.setBackgroundDrawable(new ColorDrawable(appContext.asContext()
                        .getResources().getColor(R.color.application_background)));

                // The label's parent must hold a view with the anchor id; the popup drops down
                // from that anchor with no offset.
                View view = (View)val.getParent();
                View conversationLabelAnchor = view.findViewById(R.id.conversation_item_label_anchor);
                window.showAsDropDown(conversationLabelAnchor, 0, 0);
            }
        };
    }

    /**
     * Builds the change-title message for the data model's current selected conversation and sends
     * it through the dispatcher. The old title is accepted but not used in the message.
     */
    final void conversationTitleChanged(String oldTitle, String newTitle) {
        android.os.Message message =
                ConversationStackHandler.createChangeTitleMessage(appContext.getDataModel().getSelectedConversation(), newTitle);
        appContext.getDispatcher().dispatchMessage(message);
    }

    public PropertyChangeListener getOnConversationTitleChangedHandler() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // dispatch the change into data model
                conversationTitleChanged((String)evt.getOldValue(), (String)evt.getNewValue());

                // update the selected conversation directly as well
                appContext.getDataModel().getSelectedConversation().setTitle(
                        ((TextView)evt.getSource()).getText().toString());
            }
        };
    }

    public Consumer<Cursor<Message>> getOnConversationStackChangedHandler() {
        return new Consumer<Cursor<Message>>() {
            @Override
            public void call(Cursor<Message> messageCursor) {
                // Cursor types other than ListCursor are ignored, because only a ListCursor can
                // match the offscreen accumulator.
                ListCursor<Message> cursor = (messageCursor instanceof ListCursor) ?
                        (ListCursor<Message>) messageCursor : null;

                if (cursor != null) {
                    stackChanged(cursor);
                }
            }
        };
    }

    /**
     * Acts only when the changed cursor is the one being buffered. After replaying the last
     * buffered event, the accumulator is disposed and cleared, so later changes reach the views
     * directly. Any other cursor is ignored.
     */
    final void stackChanged(ListCursor<Message> cursor) {
        if (messagesOffscreenEvents != null &&
                cursor.equals(messagesOffscreenEvents.getObservable())) {
            // unregister offscreen events and replay last one to get everything
            // in sync in UI
            if (messagesOffscreenEvents.hasAny()) {
                messagesOffscreenEvents.redispatchLastEvent();
            }

            messagesOffscreenEvents.dispose();
            messagesOffscreenEvents = null;
        }
    }

    public void setRenderMode(int value) {
        // Setting the current mode again does nothing, so no duplicate property changes fire.
        if (renderMode != value) {
            renderMode = value;

            // Values other than 0 and 4 are stored but trigger nothing.
            if (renderMode == 4) {
                // offscreen: accumulate message changes so they can be re-dispatched later
                if (selectedConversation != null) {
                    // With no selected conversation, nothing is buffered and blinking is not
                    // paused.
                    reinitOffscreenEvents();

                    // this will block metadata blinking
                    firePropertyChange("metadataBlinkingPaused", false, true);
                }
            } else if (renderMode == 0) {
                if (messagesOffscreenEvents != null) {
                    // Releases but keeps the accumulator; stackChanged can still match it and
                    // replay its last event.
                    messagesOffscreenEvents.release();
                }

                // start blinking metadata
                firePropertyChange("metadataBlinkingPaused", true, false);
            }
        }
    }

    public void setSelectedConversation(Conversation selectedConversation) {
        // A null current value always takes the new one, even when that is null too. Passing null
        // over a set conversation also stores null, so reinitOffscreenEvents then only clears.
        if (this.selectedConversation == null ||
                !this.selectedConversation.equals(selectedConversation)) {
            this.selectedConversation = selectedConversation;

            if (renderMode == 4) {
                // Switching conversations while offscreen moves buffering to the new
                // conversation's message cursor.
                reinitOffscreenEvents();
            }
        }
    }

    private void reinitOffscreenEvents() {
        // Clearing first means at most one accumulator ever watches a cursor.
        clearOffscreenEvents();

        if (selectedConversation != null) {
            messagesOffscreenEvents = new ListCursorEventAccumulator<Message>();
            // The raw cast requires the conversation's message cursor to be a ListCursor; any
            // other type throws ClassCastException here.
            messagesOffscreenEvents.accumulate((ListCursor) selectedConversation.getMessageCursor());
        }
    }

    private void clearOffscreenEvents() {
        if (messagesOffscreenEvents != null) {
            // Released before disposal, the same order clearOffscreenEvents keeps everywhere it
            // tears the accumulator down.
            messagesOffscreenEvents.release();
            messagesOffscreenEvents.dispose();
            messagesOffscreenEvents = null;
        }
    }

    public BiConsumer<View, Integer> getOnCardAnimationStartHandler() {
        // Returns null when no start listener is set, so the binding must accept a null handler.
        // Each call wraps the listener in a new adapter.
        BiConsumerAdapter<View, Integer> handler = null;

        if (stackStartAnimListener != null) {
            handler = new BiConsumerAdapter<View, Integer>(stackStartAnimListener);
        }

        return handler;
    }

    public BiConsumer<View, Integer> getOnCardAnimationEndHandler() {
        return new BiConsumer<View, Integer>() {
            @Override
            public void call(View view, Integer id) {
                // The end listener hears about every animation id, including delete_card_anim,
                // before the delete check below.
                if(stackEndAnimListener != null) {
                    stackEndAnimListener.call(id);
                }

                // id is unboxed for this comparison, so a null id throws. For a delete animation,
                // the view must be a ConversationStack.
                if (id == R.anim.delete_card_anim) {
                    ConversationStack stack = (ConversationStack) view;
                    // the selected conversation may already be gone
                    if (stack.isSelected() &&
                            appContext.getDataModel().getSelectedConversation() != null &&
                            appContext.getDataModel().getSelectedConversation().getMessageCursor()
                                    .equals(stack.getConversationCursor()) &&
                            !appContext.getDataModel().getSelectedConversation().getMessageCursor().isEmpty()) {
                        showDeleteCard(stack);
                    }

                } else {
                    // Any animation other than the delete one just redraws the view.
                    view.invalidate();
                }
            }
        };
    }

    public Consumer<Integer> getStackStartAnimListener() {
        return stackStartAnimListener;
    }

    public void setStackStartAnimListener(Consumer<Integer> listener) {
        this.stackStartAnimListener = listener;
    }

    public Consumer<Integer> getStackEndAnimListener() {
        return stackEndAnimListener;
    }

    public void setStackEndAnimListener(Consumer<Integer> stackEndAnimListener) {
        this.stackEndAnimListener = stackEndAnimListener;
    }

    public final TouchListener getStackItemTouchInterceptor() {
        return new TouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;

                // Only selected views react. DOWN pauses blinking and asks parents not to
                // intercept. UP or CANCEL undoes both, so a cancelled gesture does not leave
                // blinking paused.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (v.isSelected()) {
                            // block metadata blinking
                            ConversationStackViewModel.this.firePropertyChange(
                                "metadataBlinkingPaused", false, true);

                            postDisallowInteractionRequest(true);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (v.isSelected()) {
                            // start metadata blinking
                            ConversationStackViewModel.this.firePropertyChange(
                                "metadataBlinkingPaused", true, false);

                            postDisallowInteractionRequest(false);
                        }
                        break;
                    }

                    default:
                        break;
                }

                // Never consumes the event, so the view's own click and long-click handling still
                // runs.
                return handled;
            }
        };
    }

    public boolean getMetadataBlinkingPaused() {
        return false;
    }

    public Consumer<View> getOnStackClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                // Clicks on a stack that is not selected are ignored; a click on the selected
                // stack opens its menu through openMenu.
                if (view.isSelected()) {
                    openMenu(view);
                }
            }
        };
    }

    public LongClickListener getOnCardLongClickHandler() {
        return new LongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for an unselected stack lets the long press go on to other
                // handlers.
                boolean consumed = false;

                if(v.isSelected()) {
                    ConversationStack stack = (ConversationStack)v;
                    showDeleteCard(stack);

                    consumed = true;
                }

                return consumed;
            }
        };
    }

    final void showDeleteCard(ConversationStack stack) {
        // Stops the stack's parent from taking over touches, for example scrolling away, while the
        // overlay is up.
        stack.getParent().requestDisallowInterceptTouchEvent(true);

        deleteStackOverlay = DeleteCardOverlay.create(stack);

        // Returning true consumes every touch on the root, so nothing beneath the overlay gets
        // input. A DOWN anywhere on the root closes it.
        deleteStackOverlay.getRoot().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // remove delete card overlay
                    hideDeleteCard();
                }

                return true;
            }
        });

        // Any key closes the overlay on release, and every key event is consumed while the overlay
        // holds focus.
        deleteStackOverlay.getRoot().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // remove delete card overlay
                    hideDeleteCard();
                }

                return true;
            }
        });

        // The root must be focusable in touch mode and take focus, or the key listener above would
        // never receive events.
        deleteStackOverlay.getRoot().setFocusable(true);
        deleteStackOverlay.getRoot().setFocusableInTouchMode(true);
        deleteStackOverlay.getRoot().requestFocus();

        // The container closes the overlay on UP rather than DOWN. Like the root, it consumes
        // every touch.
        deleteStackOverlay.getContainer().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // remove delete card overlay
                    hideDeleteCard();
                }

                return true;
            }
        });

        // raise dim
        setDimmed(true);

        // do request for disallowing touch interception from parents when deleting card
        postDisallowInteractionRequest(true);
    }

    /**
     * Dims off and posts false even when no overlay exists, so a second call still undims and
     * releases interception.
     */
    final void hideDeleteCard() {
        if(deleteStackOverlay != null) {
            // Listeners are removed before dispose, so no touch can call back into a disposed
            // overlay.
            deleteStackOverlay.getRoot().setOnTouchListener(null);
            deleteStackOverlay.getContainer().setOnTouchListener(null);
            deleteStackOverlay.dispose();
            deleteStackOverlay = null;
        }

        setDimmed(false);
        postDisallowInteractionRequest(false);
    }

    public Consumer<View> getOnDeleteButtonClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                showDeleteMenu();
            }
        };
    }

    private PopupParams getDeleteMenuParams() {
        if (deleteMenuParams == null) {
            // Built only on the first request; every later delete menu reuses the same cancelable
            // settings and dismiss listener.
            deleteMenuParams = new PopupParams(null);
            deleteMenuParams.cancelable = true;

            // use dismiss listener to dim off the content
            deleteMenuParams.dismissTouchListener = new DismissTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false for every action, so touches outside the menu pass through
                    // untouched; only onDismiss has an effect.
                    boolean consumed = false;
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            break;
                        }

                        // Do not consume DOWN event
                        case MotionEvent.ACTION_DOWN: {
                            break;
                        }
                    }
                    return consumed;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the delete menu in any way also removes the overlay and the dim,
                    // since the dismiss listener calls hideDeleteCard.
                    hideDeleteCard();
                }
            };
        }

        return deleteMenuParams;
    }

    final void deleteCardOrConversation() {
        // The overlay is removed before the delete request is dispatched, so the dim and
        // interception lock are released first.
        hideDeleteCard();

        android.os.Message message = new android.os.Message();
        message.what = 11;
        message.arg1 = R.id.conv_stack_do_delete_card;
        appContext.getDispatcher().dispatchMessage(message);
    }

    private void doDeleteSelectedConversation() {
        // Same order as deleteCardOrConversation, with a different arg1 asking for the whole
        // conversation.
        hideDeleteCard();

        android.os.Message message = new android.os.Message();
        message.what = 11;
        message.arg1 = R.id.conv_stack_do_delete_conversation;
        appContext.getDispatcher().dispatchMessage(message);
    }

    final void showDeleteConversationPrompt() {
        // Subscribes before the alert is dispatched, so the handler is already listening when the
        // alert reports its result.
        deletePopupResultsHandler.addSubscription(R.id.conv_stack_delete_all_messages);

        Resources res = appContext.asContext().getResources();
        // The alert body is two resource strings with a blank line between them: the delete-all
        // label, then the warning text.
        String msg = res.getString(R.string.delete_menu_delete_all_cards_label) +
                "\n\n" + res.getString(R.string.delete_stack_alert_text);
        appContext.getDispatcher().dispatchMessage(
                DialogHandler.createTextAlertMessage(
                        R.string.alert_delete_label,
                        R.string.alert_cancel_label,
                        null, msg,
                        R.id.conv_stack_delete_all_messages,
                        R.style.AlertDialog_NoDim));
    }

    final void handleOnDeleteConversationPromptResult(int resultCode) {
        // Any result other than the positive button, such as cancel or a dismissed alert, only
        // closes the overlay.
        if(resultCode == Dialog.BUTTON_POSITIVE) {
            doDeleteSelectedConversation();

        } else {
            hideDeleteCard();
        }
    }

    final void showDeleteMenu() {
        // Subscribes before the popup request is sent, so the handler can receive the chosen menu
        // item.
        deletePopupResultsHandler.addSubscription(R.id.conv_stack_delete_dialog);

        appContext.getDispatcher().dispatchMessage(
                DialogHandler.createPopupRequest(R.menu.stack_delete_menu,
                        R.id.conv_stack_delete_dialog,
                        getDeleteMenuParams()));
    }

    public void setStackOverlayAnimsEnabled(boolean value) {
        // Fires only on a real change, and passes the inverse of value as the old value; for
        // example, going from true to false fires (true, false).
        if (stackOverlayAnimsEnabled != value) {
            stackOverlayAnimsEnabled = value;
            firePropertyChange("stackOverlayAnimsEnabled", !value, value);
        }
    }

    public boolean getStackOverlayAnimsEnabled() {
        return stackOverlayAnimsEnabled;
    }

    public Consumer<Boolean> getDimCallable() {
        return dimCallable;
    }

    public void setDimCallable(Consumer<Boolean> dimCallable) {
        this.dimCallable = dimCallable;
    }

    private void setDimmed(boolean value) {
        // Called with true by showDeleteCard and with false by hideDeleteCard.
        if(dimCallable != null) {
            dimCallable.call(value);
        }
    }

    final void postDisallowInteractionRequest(boolean value) {
        if(disallowInteractionRequestCallable != null) {
            disallowInteractionRequestCallable.call(value);
        }
    }

    public Consumer<Boolean> getDisallowInteractionRequestCallable() {
        return disallowInteractionRequestCallable;
    }

    public void setDisallowInteractionRequestCallable(Consumer<Boolean> disallowInteractionRequestCallable) {
        this.disallowInteractionRequestCallable = disallowInteractionRequestCallable;
    }

    /**
     * Disposes the accumulator without releasing it, unlike clearOffscreenEvents.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (messagesOffscreenEvents != null) {
            messagesOffscreenEvents.dispose();
            messagesOffscreenEvents = null;
        }

    }

    /**
     * Routes delete popup and alert results back to the view model. Each subscription is removed
     * once its result arrives, so every new request must subscribe again.
     */
    static class DeleteMessageHandler extends LoopContextHandler {

        /**
         * A weak reference lets the view model be collected while the handler is still registered;
         * messages arriving after that are dropped.
         */
        private WeakReference<ConversationStackViewModel> viewModelReference;

        public DeleteMessageHandler(ConversationStackViewModel viewModel) {
            super(viewModel.appContext, true);
            this.viewModelReference = new WeakReference<>(viewModel);
        }

        @Override
        public void handleMessageInContext(LoopHost appContext, android.os.Message message) {
            ConversationStackViewModel viewModel = viewModelReference.get();

            if(viewModel != null) {
                switch (message.what) {
                    case R.id.conv_stack_delete_dialog: {
                        // arg1 holds the chosen menu item. Delete message removes the card, while
                        // delete all messages opens the confirm alert and so subscribes to that
                        // alert's id.
                        switch (message.arg1) {
                            case R.id.conv_stack_delete_message: {
                                viewModel.deleteCardOrConversation();
                                break;
                            }
                            case R.id.conv_stack_delete_all_messages: {
                                viewModel.showDeleteConversationPrompt();
                                break;
                            }
                        }

                        // Removed after every delete-menu result, including an arg1 that matches
                        // no case.
                        removeSubscription(R.id.conv_stack_delete_dialog);
                        break;
                    }
                    case R.id.conv_stack_delete_all_messages: {
                        removeSubscription(R.id.conv_stack_delete_all_messages);
                        // For the alert, arg1 holds the button result code that decides between
                        // deleting the conversation and just closing the overlay.
                        viewModel.handleOnDeleteConversationPromptResult(message.arg1);
                        break;
                    }
                }
            }
        }
    }
}
