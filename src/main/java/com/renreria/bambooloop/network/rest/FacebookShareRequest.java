/*
 * Posts a card image as a multipart form together with sender, receiver, message id and JSON
 * metadata. The constructor captures everything up front, including a location-and-time label and
 * a microsecond creation timestamp, so buildRequest only assembles the parts. handleResponse
 * ignores the response and notifies no listener.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.FacebookInvitationMetadata;
import com.renreria.bambooloop.data.Message;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.nio.charset.Charset;
import java.util.Calendar;

public final class FacebookShareRequest extends BaseDataRequest<String> {
    private Uri imageUri;
    private FacebookInvitationMetadata metadata;
    private String messageId;
    private String receiver;
    private String sender;

    public FacebookShareRequest(Context ctx, String sender, String receiver, Message message, Uri imageUri, String contactName) {
        super(R.id.rest_sendCardToFacebookApp, ctx);
        this.sender = sender;
        this.receiver = receiver;
        this.messageId = message.getBLID();
        this.imageUri = imageUri;
        String locality = null;
        if (message.getLocation() != null) {
            // Yields "Locality, Country" only when the message has a location.
            locality = message.getLocation().getLocality() + ", " + message.getLocation().getCountry();
        }
        // The label is the optional location followed by the current local time in dd MMMM yyyy
        // hh:mm form, where hh is the 12-hour clock with no AM/PM marker.
        String date = (locality != null ? locality + ", " : "") + DateFormat.format("dd MMMM yyyy hh:mm", Calendar.getInstance().getTime());
        // Milliseconds times 1000 give microseconds, so 1,500 ms becomes 1,500,000; the precision
        // stays at milliseconds.
        long creationDateMicroTimestamp = System.currentTimeMillis() * 1000;
        this.metadata = new FacebookInvitationMetadata(contactName, new String(date.getBytes(Charset.forName("UTF-8"))), creationDateMicroTimestamp);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void handleResponse(ResponseEntity<String> response) {
    }

    @Override
    protected final Class<String> getResponseType() {
        return String.class;
    }

    @Override
    protected final HttpEntity<?> buildRequest(Gson jsonCodec) {
        // Plain HttpHeaders are used rather than newBuilder, so this request sends neither a
        // User-Agent nor an Authorization header.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        MultiValueMap multiPartBody = new LinkedMultiValueMap<>();
        // imageUri must carry a file path; the file at that path is read when the body is written.
        FileSystemResource file = new FileSystemResource(this.imageUri.getPath());
        multiPartBody.add("sender", this.sender);
        multiPartBody.add("receiver", this.receiver);
        multiPartBody.add("message_id", this.messageId);
        // The metadata goes as the UTF-8 bytes of its Gson JSON.
        multiPartBody.add("data", jsonCodec.toJson(this.metadata).getBytes(Charset.forName("UTF-8")));
        multiPartBody.add("image", file);
        return new HttpEntity(multiPartBody, headers);
    }

    @Override
    public final Object getPayload() {
        return this.imageUri;
    }
}
