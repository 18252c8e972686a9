/*
 * Turns an R.id action id plus a loosely typed argument into the matching BaseRequest. Each
 * request gets the host's Context and, where it needs them, the host dispatcher or the path
 * resolver fetched in the constructor. Each case checks the argument's runtime type and leaves the
 * result null on a mismatch, and the shared tail logs any null that reaches it. dispose clears
 * both references, so createAction must not be called afterwards: provider.asContext() would then
 * throw NullPointerException.
 */
package com.renreria.bambooloop.rest;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.network.rest.AddNotSuggestedPartnerRequest;
import com.renreria.bambooloop.network.rest.AddSuggestedContactRequest;
import com.renreria.bambooloop.network.rest.BaseRequest;
import com.renreria.bambooloop.network.rest.ContactSuggestionRequest;
import com.renreria.bambooloop.network.rest.DeleteAccountRequest;
import com.renreria.bambooloop.network.rest.DeleteMessageRequest;
import com.renreria.bambooloop.network.rest.FeedbackReceivedReportRequest;
import com.renreria.bambooloop.network.rest.GcmTokenRequest;
import com.renreria.bambooloop.network.rest.HandwritingDownloadRequest;
import com.renreria.bambooloop.network.rest.MessageImageRequest;
import com.renreria.bambooloop.network.rest.MessageReceivedReportRequest;
import com.renreria.bambooloop.network.rest.MessageUploadRequest;
import com.renreria.bambooloop.network.rest.MessagesRequest;
import com.renreria.bambooloop.network.rest.SendFeedbackRequest;
import com.renreria.bambooloop.network.rest.SilentLoginRequest;
import com.renreria.bambooloop.network.rest.SyncContactsRequest;
import com.renreria.bambooloop.network.rest.UserAccountActionRequest;
import com.renreria.bambooloop.network.rest.UserProfileUpdateRequest;

import java.util.List;

public final class ActionFactory implements Disposable {

    private LoopHost provider;

    private FileUriResolver pathResolver;

    public ActionFactory(final LoopHost provider) {
        this.provider = provider;
        // The path resolver is looked up once, as a custom system service of the host's Context,
        // and shared by the message upload, profile update and download requests.
        this.pathResolver = (FileUriResolver) provider.asContext().getSystemService("loop_path_resolver");
    }

    /**
     * Callers get null, not an exception, when the id is unknown or the argument has the wrong
     * type, so they have to check the result before executing it.
     */
    public final BaseRequest<?> createAction(final int action, final Object args) {
        BaseRequest<?> result = null;

        final Context context = this.provider.asContext();
        switch (action) {

            // An argument of any other type, or null, skips creation and ends in the error log
            // below.
            case R.id.rest_user_account_action:
                if (args != null && args instanceof Bundle) {
                    result = new UserAccountActionRequest(context, (Bundle) args);
                }
                break;

            case R.id.rest_silent_login_action:
                if (args != null && args instanceof Bundle) {
                    result = new SilentLoginRequest(context, (Bundle) args);
                }
                break;

            case R.id.rest_sendMessage:
                if (args != null && args instanceof Message) {
                    result = new MessageUploadRequest((Message) args, context, this.pathResolver,
                            this.provider.getDispatcher());
                }
                break;

            case R.id.rest_sendFeedback:
                if (args != null && args instanceof Message) {
                    result = new SendFeedbackRequest((Message) args, context);
                }
                break;

            case R.id.rest_messageReceivedReport:
                if (args != null && args instanceof Message) {
                    result = new MessageReceivedReportRequest(context, (Message) args);
                }
                break;

            case R.id.rest_feedbackReceivedReport:
                if (args != null && args instanceof Message) {
                    result = new FeedbackReceivedReportRequest(context, (Message) args);
                }
                break;

            // This case always builds a request: a missing or non-String argument just becomes a
            // null startsWith, e.g. createAction(id, 42) still builds a MessagesRequest with no
            // prefix.
            case R.id.rest_getWhatsToreceive:
                final String startsWith = args instanceof String ? (String) args : null;
                result = new MessagesRequest(context, startsWith);
                break;

            case R.id.rest_deleteMessage:
                if (args != null && args instanceof Message) {
                    result = new DeleteMessageRequest((Message) args, context);
                }
                break;

            case R.id.rest_suggestContacts:
                if (args != null && args instanceof List) {
                    result = new ContactSuggestionRequest(context,
                            this.provider.getDispatcher(), (List) args);
                }
                break;

            case R.id.rest_syncContacts:
                // The argument is cast without a type check: null passes through as a null Long,
                // while any other type throws ClassCastException here instead of returning null.
                result = new SyncContactsRequest(context,
                        this.provider.getDispatcher(), (Long) args);
                break;

            case R.id.rest_addSuggestedContact:
                if (args != null && args instanceof Candidate) {
                    result = new AddSuggestedContactRequest(context,
                            this.provider.getDispatcher(), (Candidate) args);
                }
                break;

            case R.id.rest_addNotSuggestedPartner:
                if (args != null && args instanceof Candidate) {
                    result = new AddNotSuggestedPartnerRequest(context,
                            this.provider.getDispatcher(), (Candidate) args);
                }
                return result;

            case R.id.rest_send_gcm_token:
                if (args != null && args instanceof String) {
                    result = new GcmTokenRequest(context, (String) args);
                }
                break;

            case R.id.rest_user_profile_update_action:
                // Ignores args; the profile update request receives only the context and the path
                // resolver.
                result = new UserProfileUpdateRequest(context, this.pathResolver);
                break;

            case R.id.rest_fetchHandwriting:
                if (args != null && args instanceof Message) {
                    result = new HandwritingDownloadRequest(context, (Message) args,
                            this.pathResolver);
                }
                break;

            case R.id.rest_fetchMessageImage:
                if (args != null && args instanceof Message) {
                    // A Message without an image returns null straight away, so that case is not
                    // logged; a non-Message argument breaks out and is logged.
                    if (((Message) args).getImage() != null) {
                        result = new MessageImageRequest(context, (Message) args,
                                this.pathResolver);
                    }
                    return result;
                }
                break;

            case R.id.rest_delete_account_action:
                // Ignores args; only the context is needed.
                result = new DeleteAccountRequest(context);
                break;
        }

        // Reached by every case that breaks rather than returns, so it logs unknown ids and
        // rejected arguments alike.
        if (result == null) {
            Log.e(this.getClass().getSimpleName(), "Unable to instanciate action with id =" +
                    action);
        }

        return result;
    }

    @Override
    public final void dispose() {
        // Drops this factory's hold on the host; any later createAction call fails at
        // provider.asContext().
        this.provider = null;
        this.pathResolver = null;
    }
}
