/*
 * Callback contract that receives a view once it has been drawn.
 */
package com.renreria.bambooloop.dispatch;

import android.view.View;

public interface DrawnListener {
    void onDrawn(View drawnView);
}
