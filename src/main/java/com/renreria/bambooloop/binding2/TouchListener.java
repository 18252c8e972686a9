/*
 * Names View.OnTouchListener as this package's listener type for TouchBinding.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

public interface TouchListener extends View.OnTouchListener {
}
