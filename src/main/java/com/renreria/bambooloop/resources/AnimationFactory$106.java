package com.renreria.bambooloop.resources;

import android.support.v4.app.LoopUtils;

import com.renreria.bambooloop.R;

final class AnimationFactory$106 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$106(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        // Sum of the card top, the card height and the LoopUtils.rotatedOverhang result, negated, so a positive sum
        // yields a negative value.
        return ((this.host.getDimen(R.id.dimen_send_cardGlobalTop) + this.host.getDimen(R.id.dimen_send_card_height)) + LoopUtils.rotatedOverhang(this.host.getDimen(R.id.dimen_send_card_width), this.host.getDimen(R.id.dimen_send_card_height), this.host.readFraction(R.fraction.send_card_anim_rotation))) * -1;
    }
}
