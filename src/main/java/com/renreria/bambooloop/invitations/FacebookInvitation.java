/*
 * Sends a Facebook app request to one target and, once that request reports success, posts a share
 * of the card image and message through the app's REST client. The Facebook helper and the REST
 * client are both fetched from the Context by custom service names, so the Context must provide
 * them. A false result shares nothing and logs no analytics event.
 */
package com.renreria.bambooloop.invitations;

import android.content.Context;
import android.net.Uri;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.network.rest.FacebookShareRequest;
import com.renreria.bambooloop.util.FacebookHelper;

/**
 * Invitation process for Facebook. Sends an app request and, on success, executes
 * a share request for the card.
 */
public final class FacebookInvitation {
    public FacebookInvitation(Context context, Uri imageUri, Message message, String targetId) {
        this.targetId = targetId;
        this.context = context;
        this.imageUri = imageUri;
        this.message = message;
        this.text= context.getString(R.string.facebook_invitation_text);
    }

    public void sendInvitation() {
        final Context context = this.context;
        final FacebookHelper facebookHelper = (FacebookHelper)context.getSystemService("facebookHelper");
        facebookHelper.sendAppRequest(
                context,
                targetId,
                text,
                new Consumer<Boolean>() {
                    @Override
                    public void call(final Boolean result) {
                        if (result) {
                            // The access token is read only after the app request succeeds, and it
                            // is passed to the share request with the sender's user name.
                            String fbAccessToken = facebookHelper.getAccessToken(context);
                            RestClient rest = (RestClient)context.getSystemService("loop_rest_executor");
                            rest.execute(new FacebookShareRequest(context, fbAccessToken, targetId, message, imageUri, facebookHelper.getUserName()));
                            Analytics.logInvitationSent("facebook");
                        }
                    }
                },
                FacebookHelper.createStatusCallback(context, true));
    }

    Context context;
    Uri imageUri;
    Message message;
    String targetId;

    /**
     * Text of the app request, loaded once from resources in the constructor.
     */
    private String text;
}
