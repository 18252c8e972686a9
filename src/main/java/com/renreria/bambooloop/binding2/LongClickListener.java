/*
 * Names View.OnLongClickListener as this package's listener type for LongClickBinding.
 */
package com.renreria.bambooloop.binding2;

import android.view.View;

public interface LongClickListener extends View.OnLongClickListener {
}
