package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.FacebookInvitationMetadata;
import com.renreria.bambooloop.data.Message;

import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Shares a card as a multipart form with sender, receiver, message id, JSON metadata and the image
 * file.
 */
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
            // When a location exists, the text starts with "<locality>, <country>, ", otherwise
            // with the time alone.
            locality = message.getLocation().getLocality() + ", " + message.getLocation().getCountry();
        }
        // The time is now, not the message's creation. "hh" is a 12-hour clock with no AM/PM
        // field.
        String date = (locality != null ? locality + ", " : "") + DateFormat.format("dd MMMM yyyy hh:mm", Calendar.getInstance().getTime());
        // Microseconds from milliseconds: 1500 ms becomes 1500000.
        long creationDateMicroTimestamp = System.currentTimeMillis() * 1000;
        this.metadata = new FacebookInvitationMetadata(contactName, new String(date.getBytes(Charset.forName("UTF-8"))), creationDateMicroTimestamp);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void handleResponse(b.a.c.l<String> response) {
    }

    @Override
    protected final Class<String> getResponseType() {
        return String.class;
    }

    @Override
    protected final b.a.c.b_2<?> buildRequest(com.b.b.e jsonCodec) {
        b.a.c.c headers = new b.a.c.c();
        headers.a(b.a.c.k.i);
        b.a.d.f multiPartBody = new b.a.d.e<>();
        // The image is read from the path part of imageUri, so the URI must name a local file.
        b.a.b.a.c file = new b.a.b.a.c(this.imageUri.getPath());
        multiPartBody.a("sender", this.sender);
        multiPartBody.a("receiver", this.receiver);
        multiPartBody.a("message_id", this.messageId);
        multiPartBody.a("data", jsonCodec.a(this.metadata).getBytes(Charset.forName("UTF-8")));
        multiPartBody.a("image", file);
        return new b.a.c.b_2(multiPartBody, headers);
    }

    @Override
    public final Object getPayload() {
        return this.imageUri;
    }
}
