/*
 * Sends a candidate partner to the server and turns the reply into a one-element contact list for
 * the contact handling inherited from ContactsRequest. The candidate is stored as a new Candidate
 * and copied again before each body is built. As a result, normalizeCandidate, which rewrites the
 * contact information in place, works only on copies and never on the stored candidate or the
 * payload. When the server returns no contact, execute builds one locally from the candidate, so a
 * returned list holds exactly one entry.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.List;

public final class AddNotSuggestedPartnerRequest extends ContactsRequest {

    private final Candidate candidate;

    public AddNotSuggestedPartnerRequest(Context context, LoopDispatcher handler, Candidate candidate) {
        super(R.id.rest_addNotSuggestedPartner, context, handler);
        // Held as a new Candidate built from the argument rather than as the caller's instance.
        this.candidate = new Candidate(candidate);
    }

    @Override
    public Object getPayload() {
        return candidate;
    }

    @Override
    protected HttpEntity<?> createBody(Gson codec) {

        // A fresh copy is normalized, so the hashed contact information is sent while the field
        // keeps the raw value for the local fallback in execute.
        Candidate candidateToLoad = normalizeCandidate(new Candidate(candidate));

        return new HttpEntity<Candidate>(candidateToLoad, withAuthorization(withJsonContentType(newBuilder())));
    }

    @Override
    public ResponseEntity<List<Contact>> execute(RestTemplate executor, Gson serializer) {
        HttpEntity<?> body = createBody(serializer);
        ResponseEntity<String> raw = executor.exchange(requestUri, httpMethod, body, String.class);

        // A null response, an empty body or a JSON null leaves contact null, which selects the
        // local fallback below.
        Contact contact = raw != null && raw.hasBody() ? serializer.fromJson(raw.getBody(), Contact.class) : null;

        if (contact == null) {
            // No contact returned by the server: build one locally from the candidate
            contact = new Contact();
            Candidate cNorm = new Candidate(candidate);
            // With no alias, the raw contact information becomes the display name; it is set
            // before normalizing, so the alias keeps the unhashed text while linking info gets the
            // hash.
            if (candidate.getAlias() == null) {
                cNorm.setAlias(candidate.getContactInformation());
            }

            cNorm = ContactsRequest.normalizeCandidate(cNorm);
            contact.setDisplayName(cNorm.getAlias());
            contact.setLinkingInfo(cNorm.getContactInformation());
        }

        List<Contact> list = new ArrayList<>();
        list.add(contact);
        // The server's status is kept even when the contact was built locally.
        return new ResponseEntity<List<Contact>>(list, raw.getStatusCode());
    }
}
