package com.renreria.bambooloop.popup;

import android.content.DialogInterface;
import android.view.View;

import com.renreria.bambooloop.popup2.DismissTouchListener;
import com.renreria.bambooloop.popup2.MenuConfig;

/**
 * Structure to pass parameters for popups.
 * Various handlers might take various parameters from here. 
 *
 */
public final class PopupParams {
	/**
	 * The view to which the popup is anchored.
	 */
	public View anchorView;

	/**
	 * When set, the popup is built from this menuConfig and styleRes is not used.
	 */
	public MenuConfig menuConfig;

	
	/**
	 * Used only when menuConfig is null.
	 */
	public int styleRes = 0;
	public DismissTouchListener dismissTouchListener;
	/**
	 * Passed to setOutsideTouchable on the created popup.
	 */
	public boolean cancelable = false;
	public DialogInterface.OnShowListener showListener;
	
	/**
	 * createPopup clears anchorView after building the popup.
	 */
	public PopupParams(View anchor) {
		anchorView = anchor;
	}
}
