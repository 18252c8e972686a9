/*
 * Adapts a PopupDialog to the PopupController interface, so DialogHandler can drive popups built
 * from a PopupConfig. The constructor styles the dialog and fills it from the config. It also
 * replaces the config's item select listener with a relay that calls whatever listener is later
 * set on this controller. Dismiss and touch-dismiss listeners go straight to the PopupDialog,
 * while the select listener is kept in a field that the relay reads.
 */
package com.renreria.bambooloop.popup;

import android.content.DialogInterface;
import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.popup2.DismissTouchListener;
import com.renreria.bambooloop.popup2.ItemSelectListener;
import com.renreria.bambooloop.popup2.PopupConfig;
import com.renreria.bambooloop.popup2.PopupController;
import com.renreria.bambooloop.popup2.PopupDialog;

final class ListPopupController implements PopupController {
	

	/**
	 * Read by PopupItemSelectRelay on each selection; null means the relay dismisses the popup
	 * itself.
	 */
	ItemSelectListener selectListener;
	PopupDialog popup;
	
	public ListPopupController(DialogHandler handler, PopupConfig config) {
		// config.anchorView must be non-null, because its context is used to build the dialog.
		popup = new PopupDialog(config.anchorView.getContext(), R.style.ListPopup);
		popup.setContentView(config.contentView);
		popup.setAnchorView(config.anchorView);
		setOnTouchDismissListener(config.dismissTouchListener);
		
		DialogInterface.OnShowListener showListener = config.showListener;
		popup.setOnShowListener(showListener);
		// Overwrites any listener already in the config, so every selection passes through
		// selectListener.
		config.itemSelectListener = new PopupItemSelectRelay(this);
	}
	
	@Override
	public final void show() {
		popup.show();
	}

	@Override
	public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	@Override
	public final void setOnItemSelectListener(ItemSelectListener listener) {
		selectListener = listener;
	}

	@Override
	public final void setOnTouchDismissListener(DismissTouchListener listener) {
		popup.setDismissListener(listener);
	}

	@Override
	public final void dismiss() {
		popup.dismiss();
	}

	@Override
	public final View getAnchorView() {
		return popup.getAnchorView();
	}


}
