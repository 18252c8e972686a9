/*
 * Measures the screen height left after the sm header top margin, the cb list bottom margin, the
 * conv item height and the contact title vertical padding.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;

final class AnimationFactory$146 implements Measurable {

    private AnimationFactory host;

    AnimationFactory$146(AnimationFactory host) {
        this.host = host;
    }

    @Override
    public final int area() {
        int i = this.host.screenHeight;
        int dimen = this.host.getDimen(R.id.dimen_cb_list_marginBottom) + this.host.getDimen(R.id.dimen_cb_convItem_height);
        // One pixel more is also subtracted. With 1920, 200, 120, 300 and 16: 1920 − 637 = 1283.
        return i - (((this.host.getDimen(R.id.dimen_sm_header_marginTop) + dimen) + this.host.context.getResources().getDimensionPixelOffset(R.dimen.sending_mode_contact_title_vertical_padding)) + 1);
    }
}
