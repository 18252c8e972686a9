/*
 * Uploads the user's profile. The constructor reads the display name and photo name from
 * UserPreferences and, when the photo-changed flag is set, resolves the local path of the profile
 * photo blob. buildRequest sends a multipart body with a JSON part, plus the photo file when that
 * path was resolved, or the update object alone when there is no photo name. handleResponse treats
 * only 204 No Content as success and delivers the update object.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.UserProfileUpdate;
import com.renreria.bambooloop.imageloading.FileUriResolver;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriTemplate;

public final class UserProfileUpdateRequest extends BaseDataRequest<String> {

    private String photoUri;
    private UserProfileUpdate update;

    public UserProfileUpdateRequest(Context context, FileUriResolver uriResolver) {
        super(R.id.rest_user_profile_update_action, context);

        UserPreferences preferences = UserPreferences.getInstance(context);
        update = new UserProfileUpdate();
        update.setDisplayName(preferences.getUserData("com.renreria.bambooloop.ud.display.name"));
        update.setPhoto(preferences.getUserData("com.renreria.bambooloop.ud.photo.name"));

        // The photo is attached only when the flag is set and a photo name exists; otherwise
        // photoUri stays null.
        if (preferences.getPreferencesFlag("com.renreria.bambooloop.useraction.photochanged") && update.getPhoto() != null) {
            // The local path is that of the "profile" blob URI built from the photo name.
            photoUri = uriResolver.uriToPath(FileUriResolver.buildBlobUri("profile", null, update.getPhoto()));
        }
    }

    @Override
    public void setEndpoint(String scheme, String host, int port, String servicePath, HttpMethod httpMethod) {
        UriTemplate urlBuilder = new UriTemplate(scheme + "://" + host + ":" + Integer.toString(port) + servicePath);

        // No values are passed, so the service path has no template variables to fill.
        requestUri = urlBuilder.expand();
        this.httpMethod = httpMethod;
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {
        // A photo name alone selects multipart even when the flag is unset; the JSON still goes as
        // the "element" part, just without a file.
        if (update.getPhoto() != null) {
            // Multipart body: JSON profile part plus the photo file when it changed
            MultiValueMap multiPart = new LinkedMultiValueMap<>();

            HttpHeaders jsonHeaders = withJsonContentType(new HttpHeaders());
            HttpEntity<UserProfileUpdate> jsonPart = new HttpEntity<>(update, jsonHeaders);
            multiPart.add("element", jsonPart);

            if (photoUri != null) {
                FileSystemResource fileResolver = new FileSystemResource(photoUri);
                // The file part is named by the photo name itself; for example, a photo "p1.jpg"
                // gives a part named "p1.jpg".
                multiPart.add(update.getPhoto(), fileResolver);
            }

            // The outer headers use withDefaultContentType, while the JSON type is set only on the
            // "element" part.
            HttpHeaders headers = withDefaultContentType(newBuilder());

            return new HttpEntity<MultiValueMap>(multiPart, withAuthorization(headers));
        } else {
            // Without a photo name, the update object is the whole body, with authorization
            // headers only.
            return new HttpEntity<UserProfileUpdate>(update, withAuthorization(newBuilder()));
        }
    }

    @Override
    public void handleResponse(ResponseEntity<String> responseData) {

        HttpStatus code = responseData.getStatusCode();
        // Success delivers the update that was sent rather than the response; any other status,
        // such as 200, is an error.
        if (code == HttpStatus.NO_CONTENT) {
            deliverResult(update);
        } else {
            deliverError();
        }
    }

    @Override
    protected Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public Object getPayload() {
        return update;
    }


}
