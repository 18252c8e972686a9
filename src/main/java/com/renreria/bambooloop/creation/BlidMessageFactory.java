package com.renreria.bambooloop.creation;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.CandidateExtra;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.network.rest.ResultListener;
import com.renreria.bambooloop.popup.ConversationLookup;
import com.renreria.bambooloop.rest.RestRequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the contacts of the data model in step with the server (what 17) and builds the messages
 * that ask for contacts: a sync of the contact graph, the suggestions for the address book, a
 * contact known only by its BLID, and the device address book itself.
 */
public class BlidMessageFactory extends LoopContextHandler {
    private WeakReference<DataStore> storeRef;

    public BlidMessageFactory(LoopHost host, DataStore store) {
        super(host);
        storeRef = new WeakReference<DataStore>(store);
    }

    /**
     * Handled at once: afterwards the data model has a contact with this BLID.
     */
    public static Message create(String blid) {
        return createMessage(R.id.contacts_createFromBlid, blid);
    }

    /**
     * Syncs the whole contact graph; the listener gets the SyncContactsResponse.
     */
    public static Message createSyncContactsMessage(ResultListener listener) {
        return RestRequestManager.createRequestMessage(R.id.rest_syncContacts, Long.valueOf(0), listener);
    }

    /**
     * A sync whose listener is called once it is done.
     */
    public static Message createCallbackMessage(ResultListener listener) {
        return createSyncContactsMessage(listener);
    }

    /**
     * A sync, for contacts that changed on the server.
     */
    public static Message createContactsRequest(ResultListener listener) {
        return createSyncContactsMessage(listener);
    }

    /**
     * Loads the contact list: the first time as suggestions for the address book, later as a sync.
     */
    public static Message createLoadContactsMessage(ResultListener listener) {
        return createMessage(R.id.contacts_load, listener);
    }

    /**
     * Records that the Facebook friends have been suggested.
     */
    public static Message createFriendsSuggestedMessage(ResultListener listener) {
        return createMessage(R.id.contacts_friendsSuggested, listener);
    }

    /**
     * Handled at once: the callback receives the List of CandidateExtra of the address book.
     */
    public static Message createAddressBookMessage(Consumer callback) {
        return createMessage(R.id.contacts_readAddressBook, callback);
    }

    private static Message createMessage(int action, Object obj) {
        Message msg = new Message();
        msg.what = 17;
        msg.arg1 = action;
        msg.obj = obj;
        return msg;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessageInContext(LoopHost host, Message msg) {
        switch (msg.arg1) {
            case R.id.contacts_addSuggested:
                mergeContacts(host, (List<Contact>) msg.obj);
                break;
            case R.id.contacts_createFromBlid:
                mergeContacts(host, Collections.singletonList(new Contact((String) msg.obj)));
                break;
            case R.id.contacts_load:
                loadContacts(host, (ResultListener) msg.obj);
                break;
            case R.id.contacts_friendsSuggested:
                UserPreferences.setPreferencesFlag(host.asContext(), UserPreferences.USER_ACTION_FACEBOOK_FRIENDS_SUGGESTED, true);
                if (msg.obj != null) {
                    ((ResultListener) msg.obj).onResult(null, true);
                }
                break;
            case R.id.contacts_readAddressBook:
                ((Consumer) msg.obj).call(readAddressBook(host.asContext()));
                break;
        }
    }

    /**
     * A known contact, found by BLID or linking info, takes the new details but keeps its name. A
     * new one is added to the contacts and the message targets and stored.
     */
    private void mergeContacts(LoopHost host, List<Contact> contacts) {
        DataStore store = storeRef.get();
        LoopDataModel model = host.getDataModel();
        ConversationLookup lookup = host.getConversationLookup();
        for (Contact contact : contacts) {
            try {
                Contact local = lookup.findMatchingContact(contact);
                Contact.updateContact(local, contact);
                store.saveContact(local);
            } catch (Resources.NotFoundException e) {
                // As Contact.update marks it: contact information nobody owns yet is inactive.
                contact.setInactive(contact.getBLID() == null);
                model.getContacts().add(contact);
                model.getMessageTargets().add(contact);
                store.insertNewContact(contact); // inserts the new contact
            }
        }
        Collections.sort(model.getMessageTargets(), LoopDataModel.MESSAGE_TARGETS_ALPHABETICAL_SORT);
        model.notifyObservers();
    }

    private static void loadContacts(final LoopHost host, final ResultListener listener) {
        final Context context = host.asContext();
        if (UserPreferences.getPreferencesFlag(context, UserPreferences.USER_ACTION_CONTACTS_SUGGESTED)) {
            host.getDispatcher().dispatchMessage(createSyncContactsMessage(listener));
        } else {
            List<CandidateExtra> candidates = readAddressBook(context);
            host.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(R.id.rest_suggestContacts,
                    candidates, new ResultListener() {
                        @Override
                        public void onResult(Object result, boolean success) {
                            if (success) {
                                UserPreferences.setPreferencesFlag(context, UserPreferences.USER_ACTION_CONTACTS_SUGGESTED, true);
                            }
                            if (listener != null) {
                                listener.onResult(result, success);
                            }
                        }
                    }));
        }
    }

    /**
     * One candidate for each e-mail address of the device's contacts.
     */
    private static List<CandidateExtra> readAddressBook(Context context) {
        List<CandidateExtra> candidates = new ArrayList<CandidateExtra>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    Uri photoUri = Uri.withAppendedPath(
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                    candidates.add(new CandidateExtra(cursor.getString(1), cursor.getString(2), photoUri,
                            String.valueOf(contactId)));
                }
            } finally {
                cursor.close();
            }
        }
        return candidates;
    }
}
