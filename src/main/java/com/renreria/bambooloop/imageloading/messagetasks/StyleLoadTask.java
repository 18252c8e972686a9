/*
 * Applies the first message's style to the painter on the executor and passes setStyle's return
 * value to the listeners.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import com.renreria.bambooloop.data.Message;

import java.util.concurrent.Executor;

public class StyleLoadTask extends MessageTask {

    @Override
    protected Object doInBackground(Object[] messages) {
        Message[] messageArray = (Message[]) messages;
        return this.painter.setStyle(messageArray[0].getStyleId());
    }

    @Override
    protected final void executeOn(Executor executor, Message message) {
        // A Message[] array matches the cast in doInBackground.
        executeOnExecutor(executor, new Message[]{message});
    }

}
