/*
 * Base for requests that return a contact list. It fixes the Gson response type to List<Contact>,
 * sends an empty authorized JSON request by default, and on success passes the list to both the
 * LoopDispatcher and deliverResult. Subclasses supply the request type and may override createBody
 * or execute, as AddNotSuggestedPartnerRequest does. normalizeCandidate is a shared static step
 * that hashes the lowercased contact information of any candidate that is neither a Facebook alias
 * nor Facebook e-mail info.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import lib.core.util.StreamUtils;

public abstract class ContactsRequest extends TypedRequest<List<Contact>> {

    private LoopDispatcher handler;

    public ContactsRequest(int requestType, Context context, LoopDispatcher handler) {
        super(requestType, context);
        this.handler = handler;
    }

    @Override
    public void dispose() {
        handler = null;
        super.dispose();
    }

    @Override
    protected final Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic List<Contact> type, which a plain
        // List.class would lose, so Gson builds Contact elements.
        return new TypeToken<List<Contact>>() { }.getType();
    }

    @Override
    protected HttpEntity<?> createBody(Gson codec) {
        return new HttpEntity<>(null, withAuthorization(withJsonContentType(newBuilder())));
    }

    @Override
    public void handleResponse(ResponseEntity<List<Contact>> responseData) {
        // Only a null response or a missing body is an error; an empty list body is still
        // dispatched and delivered.
        if (responseData == null || !responseData.hasBody()) {
            deliverError();
        } else {
            List<Contact> list = responseData.getBody();
            Message msg = new Message();
            msg.what = 17;
            msg.obj = list;
            msg.arg1 = R.id.contacts_addSuggested;
            // Dispatched before deliverResult, with the same what 17 and arg1 as the other contact
            // requests; the handler must not yet have been cleared by dispose.
            handler.dispatchMessage(msg);

            deliverResult(list);
        }
    }

    /**
     * Normalizes the contact information in place, except for Facebook aliases and e-mails.
     */
    public static Candidate normalizeCandidate(Candidate c) {

        if (!c.isFacebookUserAlias() && !c.isFacebookEmailInfo()) {
            c.setContactInformation(StreamUtils.hash(c.getContactInformation().toLowerCase(Locale.US)));
        }

        return c;
    }
}
