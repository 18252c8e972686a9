/*
 * Handles the choose-a-friend screen's results, which arrive with what 25, the action id in arg1
 * and a MessageTarget in obj. The create action starts a new message to that target with the basic
 * style and default writing tools, then dispatches transition event 233. The change-recipient
 * action retargets the current message, notifies data-model observers and dispatches 234.
 */
package com.renreria.bambooloop.creation;

import android.os.Message;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.dispatch.LoopContextHandler;

public class ChooseFriendHandler extends LoopContextHandler {

    private static final String TAG = ChooseFriendHandler.class.getSimpleName();

    /**
     * Builds the message this handler accepts. An arg1 other than the two choose-a-friend action
     * ids is ignored.
     */
    public static Message createChooseFriendMessage(int action, MessageTarget target) {
        Message msg = new Message();
        msg.what = 25;
        msg.arg1 = action;
        msg.obj  = target;
        return msg;
    }

    public ChooseFriendHandler(LoopHost context) {
        super(context);
    }

    @Override
    public void handleMessageInContext(LoopHost context, Message msg) {
        // Any other what code is ignored.
        if (msg.what != 25) {
            return;
        }

        switch (msg.arg1) {
            case R.id.choose_a_friend_create_message: {
                MessageTarget target = (MessageTarget) msg.obj;
                com.renreria.bambooloop.data.Message localMsg = com.renreria.bambooloop.data.Message.toTarget(target);
                com.renreria.bambooloop.data.Message.setNewlyCreatedFlags(localMsg);
                // It gets the basic style, as a new blank card from the browser does: the style
                // library opened next shows the message's style.
                localMsg.setStyleId(context.asContext().getResources().getString(R.string.style_id_basic));

                // The new message replaces any current message in the data model.
                context.getDataModel().setCurrentMessage(localMsg);

                // Tools are reset to the model's defaults, as ConversationStackHandler does for
                // other new cards.
                LoopDataModel dm = context.getDataModel();
                dm.getWritingToolsModel().setSelectedTool(dm.getDefaultTool());
                dm.getWritingToolsModel().setSelectedToolColor(dm.getDefaultColor());

                dispatchEvent(context, 233);
                break;
            }
            case R.id.choose_a_friend_change_recipient: {
                MessageTarget target = (MessageTarget) msg.obj;
                com.renreria.bambooloop.data.Message message = context.getDataModel().getCurrentMessage();
                // With no current message, observers are still notified and the transition is
                // still dispatched.
                if (message != null) {
                    message.setTarget(target);
                }

                context.getDataModel().notifyObservers();
                dispatchEvent(context, 234);
                break;
            }
        }
    }


    /**
     * Wraps the event id in a transition message and sends it through the host's dispatcher.
     */
    private static void dispatchEvent(LoopHost context, int eventId) {
        Message msg = TransitionController.createTransitionMessage(eventId, context.asContext());
        context.getDispatcher().dispatchMessage(msg);
    }
}
