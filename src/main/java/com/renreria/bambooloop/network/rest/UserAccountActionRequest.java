/*
 * Sends user data from a Bundle to the server and builds a result Bundle from the RegistrationData
 * reply. buildRequest converts the bundle to a User and sends it as UTF-8 JSON bytes.
 * handleResponse accepts only 200 OK or 201 Created with a body. It then stores the returned
 * user's data, the auth token and the photo URI, with the Facebook id and token, e-mail, hash and
 * username taken from the input bundle.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.gson.RegistrationData;
import com.renreria.bambooloop.data.gson.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.nio.charset.Charset;

public class UserAccountActionRequest extends BaseDataRequest<RegistrationData> {
    private static final String TAG = UserAccountActionRequest.class.getSimpleName();

    private Bundle bundle;

    public UserAccountActionRequest(Context context, Bundle data) {
        super(R.id.rest_user_account_action, context);
        this.bundle = data;
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {
        User user = User.fromBundle(bundle);
        // Encoded with an explicit UTF-8 charset, so the bytes do not depend on the platform
        // default.
        byte[] data = jsonHelper.toJson(user).getBytes(Charset.forName("UTF-8"));
        HttpHeaders headers = withJsonContentType(newBuilder());
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<byte[]>(data, headers);
    }

    @Override
    public void handleResponse(ResponseEntity<RegistrationData> responseData) {
        HttpStatus code = responseData.getStatusCode();
        // Because && binds tighter than ||, this fails when the status is neither 200 nor 201, or
        // when the body is null; for example, 201 with a body succeeds and 200 without one fails.
        if (code != HttpStatus.OK && code != HttpStatus.CREATED || responseData.getBody() == null) {
            deliverError();
            return;
        }
        RegistrationData data = responseData.getBody();

        Bundle resultBundle = new Bundle();

        Bundle userData = User.toBundle(data.user);

        // These five values come from the request bundle, and putString replaces any value
        // User.toBundle stored under the same keys.
        userData.putString("com.renreria.bambooloop.ud.fb.id", bundle.getString("com.renreria.bambooloop.ud.fb.id"));
        userData.putString("com.renreria.bambooloop.ud.fb.token", bundle.getString("com.renreria.bambooloop.ud.fb.token"));
        userData.putString("com.renreria.bambooloop.ud.email", bundle.getString("com.renreria.bambooloop.ud.email"));
        userData.putString("com.renreria.bambooloop.ud.hash", bundle.getString("com.renreria.bambooloop.ud.hash"));
        userData.putString("com.renreria.bambooloop.ud.username", bundle.getString("com.renreria.bambooloop.ud.username"));

        resultBundle.putBundle("com.renreria.bambooloop.user.data", userData);
        resultBundle.putString("com.renreria.bambooloop.auth.token", data.token);
        // Null when the returned user has no photo URL.
        resultBundle.putString("com.renreria.bambooloop.acc.photo.uri", data.user.getPhotoUrl() != null ? data.user.getPhotoUrl().toString() : null);

        deliverResult(resultBundle);
    }

    @Override
    protected Class<RegistrationData> getResponseType() {
        return RegistrationData.class;
    }

    @Override
    public Object getPayload() {
        return bundle;
    }
}
