/*
 * Gives the top of a cm_undo_view_height box centred vertically in the cm card: card top plus half
 * the height difference. Top 200, card 1000 and view 100 give 650.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$138 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$138(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        return (int) (((float) this.host.getDimen(R.id.dimen_cm_cardGlobalTop)) + ((((float) this.host.getDimen(R.id.dimen_cm_card_height)) - this.host.context.getResources().getDimension(R.dimen.cm_undo_view_height)) / 2.0f));
    }
}
