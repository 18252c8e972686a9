package com.renreria.bambooloop.data;

import android.util.Patterns;

import com.renreria.bambooloop.callbacks.CollectionTransformer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.callbacks.Filter;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.collections.ObservableListCollection;
import com.renreria.bambooloop.writing.core.PenColor;
import com.renreria.bambooloop.writing.core.ToolType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's data model: conversations, contacts and message targets, the message being written,
 * the pending actions and sends, and the store and analytics data read at start. Setting the
 * current message, conversation or pending action notifies the observers.
 */
public class LoopDataModel extends LoopModelObservable implements Disposable {

    /** Message targets by name, ignoring case; unnamed targets go last. */
    public static final Comparator<Contact> MESSAGE_TARGETS_ALPHABETICAL_SORT = new Comparator<Contact>() {
        @Override
        public int compare(Contact lhs, Contact rhs) {
            String l = lhs.getName();
            String r = rhs.getName();
            if (l == null || r == null) {
                return l == null ? (r == null ? 0 : 1) : -1;
            }
            return l.compareToIgnoreCase(r);
        }
    };

    /** Address-book candidates whose contact information is not a Facebook e-mail. */
    public static final Filter<CandidateExtra> ADDRESS_BOOK_CONTACT_NOT_FB_MAIL_FILTER = new Filter<CandidateExtra>() {
        @Override
        public boolean canPass(CandidateExtra in) {
            return in.getContactInformation() == null || !in.isFacebookEmailInfo();
        }
    };

    /** Address-book candidates whose contact information is a well-formed e-mail address. */
    public static final Filter<CandidateExtra> ADDRESS_BOOK_VALID_EMAIL = new Filter<CandidateExtra>() {
        @Override
        public boolean canPass(CandidateExtra in) {
            return in.getContactInformation() != null
                    && Patterns.EMAIL_ADDRESS.matcher(in.getContactInformation()).matches();
        }
    };

    /**
     * Address-book candidates of one address-book contact (same user id) merged into the first of
     * them, which gets the others' e-mails; candidates without a user id stay alone. First-seen
     * order is kept.
     */
    public static final CollectionTransformer<CandidateExtra> ADDRESS_BOOK_CONTACTS_GROUPER = new CollectionTransformer<CandidateExtra>() {
        @Override
        public Collection<CandidateExtra> transform(Collection<CandidateExtra> source) {
            Map<String, CandidateExtra> byUser = new LinkedHashMap<String, CandidateExtra>();
            List<CandidateExtra> result = new ArrayList<CandidateExtra>();
            for (CandidateExtra candidate : source) {
                CandidateExtra group = candidate.getUserId() == null ? null : byUser.get(candidate.getUserId());
                if (group == null) {
                    if (candidate.getUserId() != null) {
                        byUser.put(candidate.getUserId(), candidate);
                    }
                    result.add(candidate);
                } else {
                    group.addContactInformation(candidate.getContactInformation());
                }
            }
            return result;
        }
    };

    /**
     * A new filter each call: it passes the first candidate of each e-mail address (ignoring case)
     * and drops the later ones.
     */
    public static Filter<CandidateExtra> addressBookUniqueEmailsFilter() {
        return new Filter<CandidateExtra>() {
            private final Set<String> seen = new HashSet<String>();

            @Override
            public boolean canPass(CandidateExtra in) {
                String info = in.getContactInformation();
                return seen.add(info == null ? null : info.toLowerCase(Locale.US));
            }
        };
    }

    private ObservableList<Conversation> conversations;
    private List<Contact> contacts;
    private List<Contact> messageTargets;
    private Conversation selectedConversation;
    private EditableMessage currentMessage;
    private MessageAction currentPendingAction;
    private ObservableList<MessageAction> pendingActions = new ObservableListCollection<MessageAction>();
    private ObservableList<Message> sendingPendingMessages = new ObservableListCollection<Message>();
    private WritingToolsModel writingToolsModel = new WritingToolsModel(ToolType.TOOLS);
    private List<StoreData> storePurchaseData;
    private List<FlurryEventIndex> flurryEventsIndexes;
    private long lastConversationsListChange;
    private boolean conversationsSortDirty;

    /** Set with the sort-dirty flag; only LoopModelModifier clears it, once the order is saved. */
    boolean hasConversationsSortBeenEverDirty;

    public LoopDataModel(ObservableList<Conversation> conversations, List<Contact> contacts) {
        this.conversations = conversations;
        this.contacts = contacts;
        this.messageTargets = new ArrayList<Contact>();
        this.lastConversationsListChange = System.currentTimeMillis();
        // Each drawing tool starts with the default colour, which the toolbar shows before any is chosen.
        writingToolsModel.setToolColor(ToolType.TOOL_PEN, getDefaultColor());
        writingToolsModel.setToolColor(ToolType.TOOL_MARKER, getDefaultColor());
    }

    public ObservableList<Conversation> getConversations() {
        return conversations;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Contact> getMessageTargets() {
        return messageTargets;
    }

    public void setMessageTargets(List<Contact> messageTargets) {
        this.messageTargets = messageTargets;
    }

    public Conversation getSelectedConversation() {
        return selectedConversation;
    }

    public void setSelectedConversation(Conversation selectedConversation) {
        this.selectedConversation = selectedConversation;
        notifyObservers();
    }

    public EditableMessage getCurrentMessage() {
        return currentMessage;
    }

    /** The message is kept in its editable form; null clears it. */
    public void setCurrentMessage(Message message) {
        this.currentMessage = message == null ? null : Message.makeEditable(message);
        notifyObservers();
    }

    /** True when the current message was made as a copy of an existing one. */
    public boolean isCurrentMessageCreatedFromExisting() {
        return currentMessage != null && currentMessage.getFlagValue(Message.FLAG_FROM_EXISTING);
    }

    /** True when a stroke has been drawn on the current message. */
    public boolean hasNewDrawingStrokeInCurrentMessage() {
        return currentMessage != null && writingToolsModel.hasNewStroke();
    }

    public MessageAction getCurrentPendingAction() {
        return currentPendingAction;
    }

    public void setCurrentPendingAction(MessageAction currentPendingAction) {
        this.currentPendingAction = currentPendingAction;
        notifyObservers();
    }

    public ObservableList<MessageAction> getPendingActions() {
        return pendingActions;
    }

    public ObservableList<Message> getSendingPendingMessages() {
        return sendingPendingMessages;
    }

    public WritingToolsModel getWritingToolsModel() {
        return writingToolsModel;
    }

    public ToolType getDefaultTool() {
        return ToolType.TOOL_PEN;
    }

    public PenColor getDefaultColor() {
        return PenColor.TOOL_COLOR_BLUE;
    }

    public List<StoreData> getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setStorePurchaseData(List<StoreData> storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    public List<FlurryEventIndex> getFlurryEventsIndexes() {
        return flurryEventsIndexes;
    }

    public void setFlurryEventsIndexes(List<FlurryEventIndex> flurryEventsIndexes) {
        this.flurryEventsIndexes = flurryEventsIndexes;
    }

    public long getLastConversationsListChange() {
        return lastConversationsListChange;
    }

    public void setLastConversationsListChange(long lastConversationsListChange) {
        this.lastConversationsListChange = lastConversationsListChange;
    }

    public boolean isConversationsSortDirty() {
        return conversationsSortDirty;
    }

    public void setConversationsSortDirty(boolean dirty) {
        this.conversationsSortDirty = dirty;
        if (dirty) {
            hasConversationsSortBeenEverDirty = true;
        }
    }

    /** True when the conversation order has changed since it was last saved. */
    public boolean conversationsSortEverBeenDirty() {
        return hasConversationsSortBeenEverDirty;
    }

    @Override
    public void dispose() {
        unregisterAll();
        if (currentMessage != null) {
            currentMessage.dispose();
        }
        currentMessage = null;
        selectedConversation = null;
        currentPendingAction = null;
        conversations = null;
        contacts = null;
        messageTargets = null;
        pendingActions = null;
        sendingPendingMessages = null;
        storePurchaseData = null;
        flurryEventsIndexes = null;
    }
}
