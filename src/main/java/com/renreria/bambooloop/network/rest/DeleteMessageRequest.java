/*
 * Deletes one message on the server, naming it in the URI by key, sender, receiver and the
 * receiver's reference type. setEndpoint picks those values from the message's contact and
 * direction. buildRequest sends an empty body with a form content type and authorization.
 * handleResponse maps 204 to success, 301 to an ApiException passed to the listener, and every
 * other status to an error. The message field, getBlid and getMessageKey are inherited.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LoopMessage;
import com.renreria.bambooloop.rest.ApiException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriTemplate;

import java.util.HashMap;
import java.util.Map;

public final class DeleteMessageRequest extends MessageRequest<String> {

    public DeleteMessageRequest(Message message, Context context) {
        super(R.id.rest_deleteMessage, message, context);
    }

    @Override
    public void handleResponse(ResponseEntity<String> responseData) {

        HttpStatus code = responseData.getStatusCode();
        // Success delivers the deleted message itself rather than the response.
        if (code == HttpStatus.NO_CONTENT) {
            deliverResult(message);
        } else if (code == HttpStatus.MOVED_PERMANENTLY) {
            // Built with code 3, this request type and the payload, passed to the listener as a
            // non-result, and disposed as soon as notifyListener returns.
            ApiException result = new ApiException(3, requestType, getPayload());
            notifyListener(result, false);
            result.dispose();
        } else {
            deliverError();
        }
    }

    @Override
    public void setEndpoint(String scheme, String host, int port, String servicePath, HttpMethod httpMethod) {
        UriTemplate urlBuilder = new UriTemplate(scheme + "://" + host + ":" + Integer.toString(port) + servicePath);

        String userBlid;
        String user1;
        String user1Type;

        // When the contact is the user's own stack, the current BLID is both sender and receiver.
        if (message.getContact().isMyStack()) {
            userBlid = getBlid();
            user1 = getBlid();
            user1Type = LoopMessage.UserReferenceType.BLID.toString();
        } else if (message.isIncoming()) {
            userBlid = message.getContact().getBLID();
            user1 = getBlid();
            user1Type = LoopMessage.UserReferenceType.BLID.toString();
        } else {
            userBlid = getBlid();
            if (message.getContact().isInactive() && message.getContact().getLinkingInfo() != null) {
                user1 = message.getContact().getLinkingInfo();
                user1Type = LoopMessage.UserReferenceType.ContactInformation.toString();
            } else {
                user1 = message.getContact().getBLID();
                user1Type = LoopMessage.UserReferenceType.BLID.toString();
            }
        }

        // These entries fill the {id}, {sender}, {receiver} and {receiverType} variables of the
        // service path.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", getMessageKey());
        parameters.put("sender", userBlid);
        parameters.put("receiver", user1);
        parameters.put("receiverType", user1Type);

        requestUri = urlBuilder.expand(parameters);
        this.httpMethod = httpMethod;
    }

    @Override
    protected Class<String> getResponseType() {
        return String.class;
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {
        HttpHeaders headers = newBuilder();
        // The form content type is set on the fresh headers before withAuthorization adds to them;
        // the entity has no body.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return new HttpEntity<String>(null, withAuthorization(headers));
    }

}
