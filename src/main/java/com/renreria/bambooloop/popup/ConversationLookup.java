/*
 * Answers lookups over a LoopDataModel's conversations, message targets and contacts by linear
 * scans, and creates a ContactConversation when a contact has none yet. Message-based lookups
 * first resolve a missing target by database id and store it back on the message, so later calls
 * skip that search. When nothing matches, some lookups return null and the BLID-based ones throw
 * Resources.NotFoundException. dispose drops the data model, after which any lookup throws a
 * NullPointerException.
 */
package com.renreria.bambooloop.popup;

import android.content.res.Resources;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageTarget;

import java.util.ArrayList;
import java.util.List;

public final class ConversationLookup implements Disposable {

    /**
     * Scans the messages in order and returns the first with an equal BLID, or null; blid must not
     * be null.
     */
    public static final Message findMessageByBlid(Conversation c, String blid) {
        for (Message m : c.getMessages()) {
            if (blid.equals(m.getBLID())) {
                return m;
            }
        }
        return null;
    }


    private LoopDataModel dataModel;

    public ConversationLookup(LoopDataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * find or create the conversation in the datamodel.
     */
    public final AbstractConversation findConversationForMessage(Message msg) {
        // The size is taken before the lookup, so a newly created conversation is inserted at that
        // index, which is the end of the list.
        int conversationCount = this.dataModel.getConversations().size();

        MessageTarget msgTarget = msg.getTarget();

        // A message without a resolved target is linked to the contact whose database id equals
        // its target id; setTarget runs even when no contact is found, storing null.
        if (msgTarget == null) {
            msgTarget = this.findContactByDbId(msg.getTarget_id());
            msg.setTarget(msgTarget);
        }
        // Returns null when no target resolves; otherwise it returns the existing conversation or
        // one just added.
        return msgTarget != null ? this.getOrCreateConversation(msgTarget, conversationCount) : null;
    }

    /**
     * find the conversation in the datamodel.
     */
    public final Conversation findConversationForMessageOrNull(Message msg) {
        MessageTarget msgTarget = msg.getTarget();

        if (msgTarget == null) {
            msgTarget = this.findContactByDbId(msg.getTarget_id());
            msg.setTarget(msgTarget);
        }
        // Unlike findConversationForMessage, this creates nothing, so an unknown target yields
        // null.
        return msgTarget != null ? this.findConversationByTarget(msgTarget) : null;
    }

    /**
     * find or create the conversation in the datamodel. Only contacts are supported as
     * targets.
     */
    public final AbstractConversation findConversationForTarget(MessageTarget target) {

        int conversationCount = this.dataModel.getConversations().size();
        return this.getOrCreateConversation(target, conversationCount);
    }

    private AbstractConversation getOrCreateConversation(MessageTarget target, int conversationCount) {
        AbstractConversation c = null;

        if (target == null) {
            throw new NullPointerException();
        }
        // Only Contact targets are handled: any other type throws a RuntimeException, and a null
        // target throws a NullPointerException.
        if (target instanceof Contact) {
            Contact contact = (Contact)target;
            ContactConversation cc = findContactConversation(contact);
            if (cc == null) {
                // create a new conversation
                cc = new ContactConversation((Contact)target);
                // The new conversation is added to the data model's own list, so later lookups
                // find it instead of creating another.
                this.dataModel.getConversations().add(conversationCount, cc);
            }
            c = cc;
        } else {
            // other MessageTarget types are not supported
            throw new RuntimeException("Unknown MessageTarget type");
        }

        return c;
    }

    public final Conversation findConversationByTarget(MessageTarget target) {

        Conversation result = null;
        for (Conversation c : this.dataModel.getConversations()) {
            // The first conversation whose target equals the given one wins.
            if (c.getTarget().equals(target)) {
                result = c;
                break;
            }
        }
        return result;
    }

    public final ContactConversation findContactConversation(Contact contact) {
        for (Conversation c : this.dataModel.getConversations()) {
            if (!(c instanceof ContactConversation)) {
                continue;
            }
            ContactConversation contactConversation = (ContactConversation)c;
            // Only ContactConversation entries are compared, using Contact.equals on their
            // contacts.
            if (contactConversation.getContact().equals(contact)) {
                return contactConversation;
            }
        }
        return null;
    }

    public final MessageTarget findContactByDbId(int target_id) {
        for (Contact c : this.dataModel.getMessageTargets()) {
            // Compares database ids with ==; the first matching target wins, and null comes back
            // when none matches.
            if (c.getDBId() == target_id) {
                return c;
            }
        }
        return null;
    }

    /**
     * find target in datamodel.
     *
     * @return contact
     * @throws android.content.res.Resources.NotFoundException when contact not in datamodel.
     */
    public final MessageTarget findTargetByBlid(String blid) throws Resources.NotFoundException {
        // Searches the message targets, while findContactByBlid searches the contacts list; both
        // throw instead of returning null.
        for (Contact o : this.dataModel.getMessageTargets()) {
            if (blid.equals(o.getBLID())) {
                return o;
            }
        }
        throw new Resources.NotFoundException("Contact");
    }

    /**
     * find contact in datamodel.
     *
     * @throws android.content.res.Resources.NotFoundException when contact not in datamodel.
     */
    public final Contact findContactByBlid(String blid) throws Resources.NotFoundException {
        for (Contact o : this.dataModel.getContacts()) {
            if (blid.equals(o.getBLID())) {
                return o;
            }
        }
        throw new Resources.NotFoundException("Contact");
    }

    /**
     * try to find the specified contact in datamodel, first by BLID, then by linking info
     * among the contacts that have no BLID.
     *
     * @throws android.content.res.Resources.NotFoundException when contact not in datamodel.
     */
    public final Contact findMatchingContact(Contact contact) throws Resources.NotFoundException {

        String blid = contact.getBLID();
        // firstly search for blid
        List<Contact> orphanedContacts = new ArrayList<Contact>();
        // Contacts with no BLID are set aside during this pass, so the second pass compares
        // linking info only among them. Example: with A (BLID x) and B (no BLID, linking info L),
        // a search for BLID y and linking info L misses A, then returns B.
        for (Contact o : this.dataModel.getContacts()) {
            if (o.getBLID() == null) {
                orphanedContacts.add(o);
                continue;
            }
            if (o.getBLID().equals(blid)) {
                return o;
            }
        }

        // try again to find contact by comparing linkinginfo fields
        String linkingInfo = contact.getLinkingInfo();
        for (Contact o : orphanedContacts) {
            // A stored contact with null linking info never matches, even when the searched
            // contact's linking info is also null.
            if (o.getLinkingInfo() != null && o.getLinkingInfo().equals(linkingInfo)) {
                return o;
            }
        }
        throw new Resources.NotFoundException("Contact");
    }

    public final Contact findMyStack() {
        for (Contact target : this.dataModel.getMessageTargets()) {
            // Returns the first target flagged as my stack, or null when none is.
            if (target.isMyStack()) {
                return target;
            }
        }
        return null;
    }

    @Override
    public final void dispose() {
        // Dropping the model releases the reference held on it.
        this.dataModel = null;
    }

}
