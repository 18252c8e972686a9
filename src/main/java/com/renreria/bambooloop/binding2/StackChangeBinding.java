/*
 * Sets the stored consumer of message cursors as the ConversationStack's stack-change listener on
 * bind, and clears that listener with null on unbind. The source must be a ConversationStack, or
 * the cast fails.
 */
package com.renreria.bambooloop.binding2;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.views.ConversationStack;

final class StackChangeBinding extends AbstractViewBinding {
    private Consumer<Cursor<Message>> stackChangeListener;

    public StackChangeBinding(Consumer<Cursor<Message>> listener) {
        this.stackChangeListener = listener;
    }

    @Override
    public final void unbind(Object source) {
        ((ConversationStack) source).setStackChangeListener(null);
    }

    @Override
    public final void bind(Object source) {
        ((ConversationStack) source).setStackChangeListener(stackChangeListener);
    }
}
