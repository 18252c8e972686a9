/*
 * A deferred popup request: when run, it resets the dismissal flags, builds the popup from the
 * stored params, records the result what and shows the popup.
 */
package com.renreria.bambooloop.popup;

final class PendingPopupAction implements Runnable {
	
	private DialogHandler owner;
	private int popupKind;
	private PopupParams popupParams;
	private int resultWhat;
	
	PendingPopupAction(DialogHandler h, int popupKind, PopupParams params, int resultWhat) {
		this.owner = h;
		this.popupKind = popupKind;
		this.popupParams = params;
		this.resultWhat = resultWhat;
		
	}

	public final void run() {
		owner.dismissed = false;
		owner.deferring = false;
		// createPopup clears the params' anchor, so a second run would build a popup without an
		// anchor.
		owner.activePopup = owner.createPopup(popupKind, popupParams);
		owner.resultWhat = resultWhat;
		owner.activePopup.show();
	}
}
