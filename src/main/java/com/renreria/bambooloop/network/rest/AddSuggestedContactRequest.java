/*
 * Posts a suggested candidate to the server and publishes the returned contact as a one-element
 * list, both through the LoopDispatcher and through the request's own result delivery.
 * TypedRequest.execute deserializes the reply as a Contact using getResponseType, and
 * handleResponse then dispatches and delivers it. dispose clears the dispatcher reference, so a
 * response has to be handled before dispose runs.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public final class AddSuggestedContactRequest extends TypedRequest<Contact> {

    private LoopDispatcher handler;
    private Candidate candidate;

    public AddSuggestedContactRequest(Context context, LoopDispatcher handler, Candidate candidate) {
        super(R.id.rest_addSuggestedContact, context);
        this.handler = handler;
        this.candidate = candidate;
    }

    @Override
    public void dispose() {
        handler = null;
        super.dispose();
    }

    @Override
    public Object getPayload() {
        return candidate;
    }

    @Override
    protected Type getResponseType() {
        return Contact.class;
    }

    @Override
    protected HttpEntity<?> createBody(Gson codec) {
        // The candidate is sent as is, without normalizeCandidate and without the JSON content
        // type that ContactsRequest adds.
        return new HttpEntity<>(candidate, withAuthorization(newBuilder()));
    }

    @Override
    public void handleResponse(ResponseEntity<Contact> response) {
        // A null response or a missing body is reported as an error rather than as an empty list.
        if (response == null || !response.hasBody()) {
            deliverError();
            return;
        }

        Contact contact = response.getBody();
        if (contact == null) {
            deliverError();
        } else {
            List<Contact> list = Collections.singletonList(contact);
            // The message uses what 17 and arg1 contacts_addSuggested, the same values
            // ContactsRequest and SyncContactsRequest send, so receivers see this result in the
            // same shape.
            Message msg = new Message();
            msg.what = 17;
            msg.obj = list;
            msg.arg1 = R.id.contacts_addSuggested;
            handler.dispatchMessage(msg);

            // The same one-element list object goes to both the dispatcher and deliverResult.
            deliverResult(list);
        }
    }
}
