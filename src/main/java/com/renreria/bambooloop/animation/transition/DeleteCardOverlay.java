/*
 * Stack snapshot overlay that also shows a delete button, built by create from a ConversationStack
 * with flags 1. The button is inflated on first lookup and reused after that; setup shows it and
 * dispose hides it.
 */
package com.renreria.bambooloop.animation.transition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.views.ConversationStack;

public final class DeleteCardOverlay extends StackSnapshotOverlay {

    public static DeleteCardOverlay create(ConversationStack source) {
        DeleteCardOverlay currentCard = new DeleteCardOverlay();
        currentCard.setup(source, 1);

        return currentCard;
    }

    @Override
    public final void setup(ConversationStack source, int flags) {
        super.setup(source, flags);

        getDeleteButton().setVisibility(View.VISIBLE);
    }

    /**
     * Searches the root first; only if the button is absent is its layout inflated into the
     * container and searched again, so repeated setups never add a second button.
     */
    private Button getDeleteButton() {
        View deleteButton = getRoot().findViewById(R.id.delete_card_button);
        if (deleteButton == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.delete_card_button, getContainer());
            deleteButton = getRoot().findViewById(R.id.delete_card_button);

        }

        return (Button) deleteButton;
    }

    /**
     * Hides the button before the parent disposes.
     */
    @Override
    public final void dispose() {
        getDeleteButton().setVisibility(View.GONE);
        super.dispose();
    }
}
