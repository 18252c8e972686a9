/*
 * Logs in again with stored credentials and returns the new session as a Bundle. buildRequest
 * rebuilds the user from the Bundle given at construction and posts only its credentials as JSON.
 * handleResponse turns a 200 response into a Bundle holding the user data, the auth token and the
 * photo URL, and treats anything else as an error.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.gson.Credentials;
import com.renreria.bambooloop.data.gson.RegistrationData;
import com.renreria.bambooloop.data.gson.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class SilentLoginRequest extends BaseDataRequest<RegistrationData> {
    private static final String TAG = SilentLoginRequest.class.getSimpleName();
    private Bundle userBundle;

    public SilentLoginRequest(Context ctx, Bundle userData) {
        super(R.id.rest_silent_login_action, ctx);
        this.userBundle = userData;
    }

    @Override
    protected final HttpEntity<?> buildRequest(Gson jsonCodec) {
        User user = User.fromBundle(this.userBundle);
        HttpHeaders bodyHeaders = withJsonContentType(newBuilder());
        // Replaces the charset-bearing JSON type set just above with plain application/json.
        bodyHeaders.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity(jsonCodec.toJson(user.getCredentials(), Credentials.class), bodyHeaders);
    }

    @Override
    public final void handleResponse(ResponseEntity<RegistrationData> responseEntity) {
        // Any status other than 200, or a missing body, is an error.
        if (responseEntity.getStatusCode() != HttpStatus.OK || responseEntity.getBody() == null) {
            deliverError();
            return;
        }
        RegistrationData registrationData = responseEntity.getBody();
        Bundle registrationDataBundle = new Bundle();
        registrationDataBundle.putBundle("com.renreria.bambooloop.user.data", User.toBundle(registrationData.user));
        registrationDataBundle.putString("com.renreria.bambooloop.auth.token", registrationData.token);
        // The photo entry is present but null when the user has no photo URL.
        registrationDataBundle.putString("com.renreria.bambooloop.acc.photo.uri", registrationData.user.getPhotoUrl() != null ? registrationData.user.getPhotoUrl().toString() : null);
        deliverResult(registrationDataBundle);
    }

    @Override
    protected final Class<RegistrationData> getResponseType() {
        return RegistrationData.class;
    }

    @Override
    public final Object getPayload() {
        // The input Bundle is the payload, so equality and the hash follow it.
        return this.userBundle;
    }
}
