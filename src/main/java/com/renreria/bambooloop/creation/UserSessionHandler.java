/*
 * Handles session messages: it asks for the location permission through a dialog and stores the
 * answer, sends a profile update when the photo or alias flags are set, and sends the push
 * notification token. A profile update is only dispatched while the stroke recorder is connected;
 * otherwise the handler subscribes itself as a Consumer and call retries once it receives true.
 * App lifecycle messages drive the GcmRegistrar: register and send the token on resume, unregister
 * on pause, and unsubscribe and drop the registrar on destroy.
 */
package com.renreria.bambooloop.creation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;

import com.renreria.bambooloop.GcmRegistrar;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.network.rest.ResultListener;
import com.renreria.bambooloop.popup.DialogHandler;

/**
 * Handles user session events: the location permission, profile updates and the push
 * notification token.
 */
public class UserSessionHandler extends LoopContextHandler implements Consumer {
    /**
     * Creates handler instance.
     *
     * @param context loop context
     */
    public UserSessionHandler(LoopHost context) {
        super(context);
        // Runs after super(context) because its not-connected branch reaches the recorder through
        // getLoopContext().
        updateAccountIfNeeded(context);
        // The registrar is built on the application context, not the host context.
        pushRegistrar = new GcmRegistrar(context.asContext().getApplicationContext());
    }

    /**
     * Creates a message item for settings update.
     *
     * @return message item
     */
    public static Message createUpdateProfileMessage() {
        // what 21 and this arg1 match the user-action branch of handleMessageInContext, which
        // calls updateAccountIfNeeded.
        Message result = new Message();
        result.what = 21;
        result.arg1 = R.id.user_update_profile;

        return result;
    }

    /**
     * Handles messages in the loop context.
     *
     * @param context application context
     * @param msg     message
     */
    @Override
    public void handleMessageInContext(LoopHost context, Message msg) {
        switch (msg.what) {
            case 21:
                switch (msg.arg1) {
                    case R.id.user_locationPermission:
                        // Subscribes to the answer id before the dialog is dispatched, so the
                        // answer reaches the case below; that case always unsubscribes again,
                        // whatever the answer.
                        addSubscription(R.id.user_locationPermission_dialogue_answer);
                        context.getDispatcher().dispatchMessage(DialogHandler.createSimpleAlertMessage(R.string.dialog_yes, R.string.dialog_no, R.string.settings_dialog_allow_location_msg, R.id.user_locationPermission_dialogue_answer));
                        break;

                    case R.id.user_update_profile:
                        updateAccountIfNeeded(context);
                        break;
                }
                break;

            case R.id.user_locationPermission_dialogue_answer:
                int answer = msg.arg1;
                // an answer of -4 leaves the preference unchanged
                if (answer != -4) {
                    // Any answer other than BUTTON_POSITIVE stores false; for example
                    // BUTTON_NEGATIVE (-2) disables location.
                    boolean allowLocation = (answer == DialogInterface.BUTTON_POSITIVE);
                    UserPreferences.setPreferencesFlag(context.asContext(), "com.renreria.bambooloop.userpreferences.location.enabled", allowLocation);

                    LoopDataModel dataModel = context.getDataModel();
                    com.renreria.bambooloop.data.Message currentMessage = dataModel.getCurrentMessage();
                    // Only a message being composed without a location triggers geocoding, and
                    // re-reading the flag just written means the task is dispatched only after a
                    // positive answer.
                    if ((currentMessage != null) && (currentMessage.getLocation() == null)) {
                        if (UserPreferences.getPreferencesFlag(context.asContext(), "com.renreria.bambooloop.userpreferences.location.enabled")) {
                            Message geoTask = new Message();
                            geoTask.what = 12;
                            geoTask.arg1 = R.id.creation_mode_updateMessageLocation;

                            context.getDispatcher().dispatchMessage(geoTask);
                        }
                    }
                }
                removeSubscription(R.id.user_locationPermission_dialogue_answer);
                break;

            case 9:
                switch (msg.arg1) {
                    case R.id.gcm_registration_id_changed:
                        // msg.obj must hold the token as a String; it is sent only if the
                        // token-update flag is false.
                        registerNotificationToken(context, (String) msg.obj);
                }

                break;
        }
    }

    @Override
    public void handleAppLifecycleMessageInContext(LoopHost context, Message msg) {
        switch (msg.arg1) {
            case R.id.loop_event_app_lifecycle_resume:
                // Registers first; an existing registration id is sent at once, while a null or
                // empty id (TextUtils.isEmpty) leads to registerSender instead.
                pushRegistrar.register();

                String registrationId = pushRegistrar.getRegistrationId();
                if (!TextUtils.isEmpty(registrationId)) {
                    registerNotificationToken(context, registrationId);
                } else {
                    pushRegistrar.registerSender();
                }
                break;

            case R.id.loop_event_app_lifecycle_pause:
                pushRegistrar.unregister();
                break;

            case R.id.loop_event_app_lifecycle_destroy:
                Context app = context.asContext().getApplicationContext();
                // Clearing the flag on destroy lets registerNotificationToken send a token again
                // later.
                UserPreferences.setPreferencesFlag(app, PREF_NOTIFICATION_TOKEN_UPDATE_REQUESTED, false);

                // Unsubscribes in case an earlier update is still waiting for the recorder;
                // pushRegistrar is null after this, so only this branch may run last.
                getLoopContext().getStrokeRecorder().removeListener(this);
                pushRegistrar = null;
                break;
        }
    }

    /**
     * Static and guarded by the preference flag: while it is true no request is made, and
     * NotificationTokenCallback resets it to false after a successful send.
     */
    private static void registerNotificationToken(LoopHost context, String token) {
        boolean synchronizing = UserPreferences.getPreferencesFlag(context.asContext(), PREF_NOTIFICATION_TOKEN_UPDATE_REQUESTED);
        if (!synchronizing) {
            ResultListener callback = new NotificationTokenCallback(context);
            context.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(R.id.rest_send_gcm_token, token, callback));
        }
    }

    /**
     * Connected with neither flag set does nothing; not connected only subscribes this handler, so
     * the check is repeated when call receives true.
     */
    private void updateAccountIfNeeded(LoopHost context) {
        if (context.getStrokeRecorder().isConnected()) {
            UserPreferences preferences = UserPreferences.getInstance(context.asContext());
            if (preferences.getPreferencesFlag("com.renreria.bambooloop.useraction.photochanged") ||
                    preferences.getPreferencesFlag("com.renreria.bambooloop.useraction.aliaschanged")) {

                ResultListener callback = new UpdateAccountCallback(this);
                // The request carries no payload and passes 1 as its flags; UpdateAccountCallback
                // clears the flags on success or re-subscribes this handler on failure.
                context.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessageWithFlags(R.id.rest_user_profile_update_action, null, callback, 1));
            }
        } else {
            getLoopContext().getStrokeRecorder().addListener(this);
        }
    }

    @Override
    public void call(Object arg) {
        boolean bundleFinished = (Boolean) arg;
        if (bundleFinished) {
            updateAccountIfNeeded(getLoopContext());
            getLoopContext().getStrokeRecorder().removeListener(this);
        }
    }

    private GcmRegistrar pushRegistrar;

    private static final String PREF_NOTIFICATION_TOKEN_UPDATE_REQUESTED = "com.renreria.bambooloop.useraction.notificationtokenupdaterequested";
    private static final String TAG = UserSessionHandler.class.getSimpleName();
}
