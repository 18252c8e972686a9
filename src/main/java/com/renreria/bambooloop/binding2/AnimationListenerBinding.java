/*
 * Installs a two-argument handler on a ConversationStack as either its animation-start or its
 * animation-end listener, with the slot fixed by a constructor flag; bind sets that slot and
 * unbind clears it.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.views.ConversationStack;

final class AnimationListenerBinding extends AbstractViewBinding {
    private BiConsumer<View, Integer> animationListener;
    /**
     * True selects the start-listener slot and false the end-listener slot; bind and unbind both
     * read it, so each instance only touches its own slot.
     */
    private boolean isStart;

    public AnimationListenerBinding(BiConsumer<View, Integer> handler, boolean s) {
        this.animationListener = handler;
        this.isStart = s;
    }

    @Override
    public final void unbind(Object source) {
        ConversationStack stack = (ConversationStack) source;
        if (this.isStart) {
            stack.setAnimationStartListener(null);
        } else {
            stack.setAnimationEndListener(null);
        }
    }

    @Override
    public final void bind(Object source) {
        ConversationStack stack = (ConversationStack) source;
        if (this.isStart) {
            stack.setAnimationStartListener(this.animationListener);
        } else {
            stack.setAnimationEndListener(this.animationListener);
        }
    }
}
