/*
 * Uploads the user's contact candidates and receives matching contacts. createBody filters the
 * candidates, normalizes copies of them and removes duplicates by contact value, then sends them
 * as a JSON array. Response handling is left to the superclass, after which an analytics event
 * records whether the first suggestion returned any contacts.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContactSuggestionRequest extends ContactsRequest {
    private boolean firstSuggestion;
    private List<Candidate> suggestionCandidates;
    private String userEmail;

    public ContactSuggestionRequest(Context mContext, LoopDispatcher dispatcher, List<Candidate> candidates) {
        super(R.id.rest_suggestContacts, mContext, dispatcher);
        this.suggestionCandidates = candidates;
        this.userEmail = UserPreferences.getInstance(mContext).getUserData("com.renreria.bambooloop.ud.email");
        // The flag is set in the constructor, so only the first request ever constructed counts as
        // the first suggestion, whether or not it is executed.
        this.firstSuggestion = !UserPreferences.getPreferencesFlag(mContext, "com.renreria.bambooloop.flurry.contactssugested");
        if (this.firstSuggestion) {
            UserPreferences.setPreferencesFlag(mContext, "com.renreria.bambooloop.flurry.contactssugested", true);
        }
    }

    @Override
    protected final HttpEntity<?> createBody(Gson jsonCodec) {
        Map<String, Candidate> candidateMap = new LinkedHashMap<>();
        Candidate tempCandidate;
        String contact;
        for (Candidate candidate : this.suggestionCandidates) {
            // Keeps candidates with valid contact info. Email candidates are also dropped when
            // they equal the user's own email or are Facebook emails, while non-email candidates
            // pass on validity alone.
            if (candidate.hasValidContactInfo() && (!candidate.isEmailInfo() || (!candidate.getContactInformation().equals(this.userEmail) && !candidate.isFacebookEmailInfo()))) {
                // A copy is normalized so the caller's candidates stay unchanged.
                tempCandidate = new Candidate(candidate.getAlias(), candidate.getContactInformation());
                normalizeCandidate(tempCandidate);
                contact = tempCandidate.getContactInformation();
                // Keys are normalized contact values and the first candidate wins, so two entries
                // that normalize to the same phone number send only the first alias. LinkedHashMap
                // keeps the input order.
                if (!candidateMap.containsKey(contact)) {
                    candidateMap.put(contact, tempCandidate);
                }
            }
        }
        return new HttpEntity<>(jsonCodec.toJson(candidateMap.values(), new TypeToken<Collection<Candidate>>() {
        }.getType()), withAuthorization(withJsonContentType(newBuilder())));
    }

    @Override
    public final Object getPayload() {
        return this.suggestionCandidates;
    }

    @Override
    public final void dispose() {
        // Clears the same list that was passed to the constructor, so the caller's list is empty
        // afterwards.
        this.suggestionCandidates.clear();
        this.suggestionCandidates = null;
        super.dispose();
    }

    @Override
    public final void handleResponse(ResponseEntity<List<Contact>> response) {
        super.handleResponse(response);
        // Logs "Yes" only for the first suggestion with a non-empty body; every other case,
        // including a null response, logs "No".
        Analytics.logHadFriendsInitially(this.firstSuggestion && response != null && response.hasBody() && !response.getBody().isEmpty() ? "Yes" : "No");
    }
}
