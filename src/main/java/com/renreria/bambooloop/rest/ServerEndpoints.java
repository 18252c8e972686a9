/*
 * Assigns each request its scheme, host, port, path template and HTTP method by its action id. The
 * scheme, host and port constants are computed once, when the class loads, from the debug flag of
 * Configuration2, so changing that flag later has no effect here. Paths keep their {name}
 * placeholders unexpanded for the request to use. An id with no case here leaves setEndpoint
 * uncalled.
 */
package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.config.Configuration2;

import org.springframework.http.HttpMethod;

public final class ServerEndpoints {

    // Debug builds talk to the QA servers over plain HTTP.
    private static final boolean qaMode = Configuration2.getInstance().debugEnabled;

    /**
     * secure is the inverse of qaMode: a debug build gets http on port 80, a release build https
     * on 443.
     */
    private static final boolean secure = !Configuration2.getInstance().debugEnabled;

    private static final String scheme = secure ? "https" : "http";

    private static final int defaultPort = secure ? 443 : 80;

    /**
     * Three hosts split the API: accounts for users and the contact graph, messaging for messages
     * and notification tokens, storage for downloaded files; each uses its staging name in qaMode.
     */
    private static final String accountsHost = qaMode ? "auth-staging.example" :
            "auth.example";

    private static final int accountsPort = accountsHost.equals("192.168.103.79") ? 89 : defaultPort;

    private static final String messagingHost = qaMode ? "relay-staging.example" :
            "relay.example";

    private static final int messagingPort = messagingHost.equals("192.168.103.79") ? 8089 : defaultPort;

    private static final String storageHost = qaMode ? "files-staging.example" :
            "files.example";

    private static final int storagePort =
            storageHost.equals("192.168.103.79") ? 89 : defaultPort;

    public static void prepareRequest(final RestRequest<?> request) {
        switch (request.getActionId()) {

            // /api/users is shared by account actions that differ only by method: POST here, PUT
            // for the profile update, DELETE for deleting the account.
            case R.id.rest_user_account_action:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/users",
                        HttpMethod.POST);
                break;

            // Silent login posts to a separate credentials path on the accounts host.
            case R.id.rest_silent_login_action:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/users/creadentials",
                        HttpMethod.POST);
                break;

            // Sending a message and sending feedback use the same POST endpoint; the two received
            // reports below PUT to that same path.
            case R.id.rest_sendMessage:
                request.setEndpoint(scheme,
                        messagingHost,
                        messagingPort,
                        "/api/messages/{message}",
                        HttpMethod.POST);
                break;

            case R.id.rest_sendFeedback:
                request.setEndpoint(scheme,
                        messagingHost,
                        messagingPort,
                        "/api/messages/{message}",
                        HttpMethod.POST);
                break;

            case R.id.rest_messageReceivedReport:
            case R.id.rest_feedbackReceivedReport:
                request.setEndpoint(scheme,
                        messagingHost,
                        messagingPort,
                        "/api/messages/{message}",
                        HttpMethod.PUT);
                break;

            case R.id.rest_getWhatsToreceive:
                request.setEndpoint(scheme,
                        messagingHost,
                        messagingPort,
                        "/api/messages?startWith={startWith}",
                        HttpMethod.GET);
                break;

            // Deletion is addressed through four query variables rather than a path segment.
            case R.id.rest_deleteMessage:
                request.setEndpoint(scheme,
                        messagingHost,
                        messagingPort,
                        "/api/messages?id={id}&from={sender}&to={receiver}&toType={receiverType}",
                        HttpMethod.DELETE);
                break;

            case R.id.rest_checkMail:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/users?email={email}",
                        HttpMethod.GET);
                break;

            // /api/graph on the accounts host carries the contact work: POST for suggestions, GET
            // for a sync with a since value, PUT for adding either kind of partner.
            case R.id.rest_suggestContacts:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/graph",
                        HttpMethod.POST);
                break;

            case R.id.rest_syncContacts:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/graph?resultType={resultType}&since={since}",
                        HttpMethod.GET);
                break;

            case R.id.rest_addSuggestedContact:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/graph",
                        HttpMethod.PUT);
                break;

            case R.id.rest_addNotSuggestedPartner:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/graph",
                        HttpMethod.PUT);
                break;

            // Notification tokens go to the messaging host as a PUT with a token query variable.
            case R.id.rest_send_gcm_token:
                request.setEndpoint(scheme,
                        messagingHost,
                        messagingPort,
                        "/api/notifications?token={token}",
                        HttpMethod.PUT);
                break;

            case R.id.rest_user_profile_update_action:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/users",
                        HttpMethod.PUT);
                break;

            // The only case that ignores the debug flag: always https on 443 to a fixed host, in
            // debug builds too.
            case R.id.rest_sendCardToFacebookApp:
                request.setEndpoint("https",
                        "share.example",
                        443,
                        "/upload",
                        HttpMethod.POST);
                break;

            // Handwriting and message images share the storage host's GET template.
            case R.id.rest_fetchHandwriting:
                request.setEndpoint(scheme,
                        storageHost,
                        storagePort,
                        "/resources/{file}",
                        HttpMethod.GET);
                break;

            case R.id.rest_fetchMessageImage:
                request.setEndpoint(scheme,
                        storageHost,
                        storagePort,
                        "/resources/{file}",
                        HttpMethod.GET);
                break;

            // Same /api/users path as account creation, told apart by DELETE.
            case R.id.rest_delete_account_action:
                request.setEndpoint(scheme,
                        accountsHost,
                        accountsPort,
                        "/api/users",
                        HttpMethod.DELETE);
                break;

        }
    }
}
