/*
 * Registers itself as the ConversationStack's card-flip listener while bound, and forwards each
 * flip to a stored Callable whose result is ignored.
 */
package com.renreria.bambooloop.binding2;

import com.renreria.bambooloop.views.CardFlipListener;
import com.renreria.bambooloop.views.ConversationStack;

import java.util.concurrent.Callable;

final class CardFlipBinding extends AbstractViewBinding implements CardFlipListener {
    private Callable<Void> action;

    public CardFlipBinding(Callable<Void> action) {
        this.action = action;
    }

    @Override
    public final void unbind(Object source) {
        ((ConversationStack) source).setCardFlipListener(null);
    }

    @Override
    public final void bind(Object source) {
        ((ConversationStack) source).setCardFlipListener(this);
    }

    @Override
    public final void cardFlipped() {
        // Callable.call may throw a checked exception; it is printed here instead of being passed
        // back to the stack.
        try {
            action.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
