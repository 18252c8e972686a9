/*
 * Receives the result of the friends request started by fetchFriends. It first records the
 * response on the helper, which also stores the active session's current token. It then passes the
 * user list unchanged to the consumer, if one was given.
 */
package com.renreria.bambooloop.util;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.renreria.bambooloop.binding.Consumer;

import java.util.List;

final class FriendsListCallback implements Request.GraphUserListCallback
{
    private FacebookHelper helper;
    private Consumer callback;
    FriendsListCallback(FacebookHelper facebookHelper, Consumer consumer)
    {
        helper = facebookHelper;
        callback = consumer;
    }
    @Override
    public final void onCompleted(List<GraphUser> users, Response response)
    {
        helper.rememberResponse(response);
        if (callback != null)
        {
            callback.call(users);
        }
    }
}
