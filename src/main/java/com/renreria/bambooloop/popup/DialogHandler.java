/*
 * Turns request messages into on-screen UI: what 2 builds a list popup from PopupParams, 3 an
 * alert, 4 a list dialog and 5 a popup from a PopupConfig. Only one popup is held at a time, in
 * activePopup. A popup request that arrives while the previous popup is being dismissed is parked
 * in pendingAction, and the popup dismiss handler runs it. Results go back through the dispatcher
 * as new messages: their what is the caller's result code and arg1 is the chosen index, -1 for a
 * dismissed popup or -4 for a dismissed dialog.
 */
package com.renreria.bambooloop.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup2.ItemSelectListener;
import com.renreria.bambooloop.popup2.ListPopupMenu;
import com.renreria.bambooloop.popup2.MenuConfig;
import com.renreria.bambooloop.popup2.PopupConfig;
import com.renreria.bambooloop.popup2.PopupController;

/**
 * Shows popups, list dialogs and alerts requested through messages
 * and dispatches their results.
 * Message.arg1 is result.
 *
 */
public final class DialogHandler extends LoopContextHandler {

	/**
	 * The popup now shown, or null; it is set by PendingPopupAction or case 5 and cleared only in
	 * closePopup.
	 */
	PopupController activePopup;
	/**
	 * What used for popup results; -1 makes sendResult send nothing, and closePopup sets that
	 * value.
	 */
	int resultWhat;
	/**
	 * True once the popup dismiss handler has run, so closePopup does not dismiss an already
	 * closed popup.
	 */
	boolean dismissed;
	/**
	 * The list dialog now shown; ListClickHandler and ListDismissHandler read it and clear it.
	 */
	AlertDialog dialog;
	/**
	 * Result what for the list dialog, read by its click and dismiss handlers.
	 */
	int dialogId;
	
	/**
	 * True after closePopup has asked a popup to dismiss. While it is set, a new popup request is
	 * stored in pendingAction instead of being run; the popup dismiss handler or a running pending
	 * action clears it.
	 */
	boolean deferring = false;
			
	/**
	 * A menuConfig takes precedence over styleRes. The anchor's context is used when there is an
	 * anchor, and the host context otherwise.
	 */
	PopupController createPopup(int what, PopupParams params) {
		// take the params, create popup
		ListPopupMenu result;
		
		View anchor = params.anchorView;
		
		if (params.menuConfig != null) {
			Context ctx = anchor != null ? anchor.getContext() : getLoopContext().asContext();
			// creates popup based on menuConfig
			result = new ListPopupMenu(ctx, what, params.menuConfig, anchor);
		} else {
			Context ctx = anchor != null ? anchor.getContext() : getLoopContext().asContext();
			result = new ListPopupMenu(ctx, what, anchor, params.styleRes);			
		}
		
		// The shared handler listeners route a selection or a dismissal back into sendResult and
		// closePopup.
		result.setOnItemSelectListener(popupSelectListener);
		result.setOnDismissListener(popupDismissListener);
		
		// common parameters
		result.setOnTouchDismissListener(params.dismissTouchListener);
	
		// A cancelable request lets a touch outside the popup close it.
		result.setOutsideTouchable(params.cancelable);
		
		result.setOnShowListener(params.showListener);

		// Clears the params' reference to the view; if the same params object were reused, it
		// would build a popup with no anchor.
		params.anchorView = null;				
		return result;
		
	}
	
	/**
	 * A popup request waiting for the previous popup's dismiss callback; only one is kept, and
	 * while it is set further requests are dropped.
	 */
	Runnable pendingAction = null;
	
	/**
	 * Dismisses the active popup unless it is already dismissed, removes all three listeners so no
	 * later callback reaches this handler, and sets resultWhat to -1 so sendResult stays silent.
	 * Does nothing when no popup is active.
	 */
	final void closePopup() {
		if (activePopup != null) {
			PopupController p = activePopup;
			
			if (! dismissed) {
				deferring = true;
				p.dismiss();
			}
			p.setOnItemSelectListener(null);
			p.setOnDismissListener(null);
			p.setOnTouchDismissListener(null);

			resultWhat = -1;

			activePopup = null;

		}
	}
	
	/**
	 * Dispatches on msg.what; any other value is ignored.
	 */
	public final void handleMessageInContext(LoopHost host, Message msg) {
		switch (msg.what) {
		case 2: {
			int what = msg.arg1;
			PopupParams params = (PopupParams)msg.obj;
			int result = msg.arg2;
			// The request is dropped when a popup is showing or another request is already
			// waiting; otherwise it runs now, or it waits while a previous dismissal is still
			// pending.
			if (! hasActivePopup() && pendingAction == null) {
				pendingAction = new PendingPopupAction(this, what, params, result);
				if (! deferring) {
					pendingAction.run();
					pendingAction = null;
				}
			}
			break;
		}
		
		case 3: {
			DialogParams dialogParams;
			// Accepts either a ready DialogParams or an int array of two button resources, with
			// the message resource in arg1 and the request code in arg2.
			if (! (msg.obj instanceof DialogParams)) {
				int[] objs = (int[])msg.obj;
				dialogParams = new DialogParams(objs[0], objs[1], msg.arg1, msg.arg2);
			} else {
				dialogParams = (DialogParams)msg.obj;
			}
			showAlertDialog(dialogParams);
			break;
		}
		
		case 4:
			if (msg.obj instanceof ListDialogParams)  {
				ListDialogParams dp = (ListDialogParams)msg.obj;
				showListDialog(dp.itemsRes, dp.titleRes, dp.dialogId, dp.styleRes);
			} else {
				// In the plain form, obj is the items array resource as a boxed Integer, arg1 the
				// title and arg2 the dialog id; the style is the default (-1).
				showListDialog((Integer)msg.obj, msg.arg1, msg.arg2, -1);
			}
				
			break;

		case 5: {
			PopupConfig config = (PopupConfig)msg.obj;
			int result = msg.arg2;
			// Unlike case 2, a second request while a popup is showing only prints a stack trace;
			// it is neither queued nor shown.
			if (hasActivePopup()) {
				new RuntimeException("multiple popups at the same time not supported").printStackTrace();
			} else {
				dismissed = false;
				activePopup = new ListPopupController(this, config);
				activePopup.setOnItemSelectListener(popupSelectListener);
				activePopup.setOnDismissListener(popupDismissListener);
				resultWhat = result;
				activePopup.show();
			}
			break;
		}
		}
	}

	
	/**
	 * Tells whether the handler is currently holding popup.
	 */
	private boolean hasActivePopup() {
		return activePopup != null;
	}

	/**
	 * Sends the popup result with resultWhat as what and the popup's anchor view as obj; it sends
	 * nothing once closePopup has set resultWhat to -1.
	 */
	void sendResult(int result) {
		if (resultWhat != -1) {
			Message res = new Message();
			res.what = resultWhat;
			res.arg1 = result;
			res.obj = activePopup != null ? activePopup.getAnchorView() : null;
			getLoopContext().getDispatcher().dispatchMessage(res);
		}
	}
	

	ItemSelectListener popupSelectListener = new PopupItemSelectHandler(this);
	
	DialogInterface.OnDismissListener popupDismissListener = new PopupDismissHandler(this);
	private DialogInterface.OnDismissListener dialogDismissListener = new ListDismissHandler(this);


	/**
	 * 
	 * Creates a cancelable alert dialog builder; -1 selects the default alert style.
	 * 
	 */
	private AlertDialog.Builder createDialogBuilder(int theme) {
		if (theme == -1)
			theme = R.style.AlertDialog;
		
		AlertDialog.Builder result = new AlertDialog.Builder(getLoopContext().asContext(), theme);
		result.setCancelable(true);
		return result;
	}


	/* *******************************************************************
	 * 
	 * POPUP handlers - use to create the Popup itself
	 * 
	 */
	
	public static Message createPopupMessage(int kind, View anchorView, int result) {
		PopupParams params = new PopupParams(anchorView);
		// Requests built here report their results with what 11.
		return createPopupRequest(kind, 11, params);
	}
	

	public static Message createMenuPopupMessage(int kind, View anchorView, int result, boolean canChooseMultiple, MenuConfig config) {
		PopupParams params = new PopupParams(anchorView);			
		// Menu popups close on touches outside them.
		params.cancelable = true;
		params.menuConfig = config;
		return createPopupRequest(kind, 11, params);		
	}

	/**
	 * Packs a what-2 request: arg1 holds the popup kind, arg2 the result what and obj the params.
	 */
	public static Message createPopupRequest(int type, int result, PopupParams params) {
		Message m = new Message();
		m.what = 2;
		m.arg1 = type; // these are popup-types.
		m.arg2 = result;
		m.obj = params;
		return m;
	}
	
	
	public static Message createAlertMessage(int firstButton, int secondButton, int titleId, int result, int theme) {
		Message msg = new Message();
		msg.what = 3;
		// The fourth argument becomes the dialog message and the title resource stays -1, so
		// showAlertDialog falls back to titleText, which is null here.
		msg.obj = new DialogParams(firstButton, secondButton, -1, titleId, result, theme);
		return msg;
	}
	
	public static Message createSimpleAlertMessage(int firstButton, int secondButton, int message, int result) {
		// Uses the default alert style (-1).
		return createAlertMessage(firstButton, secondButton, message, result, -1);
	}
	
	public static Message createTextAlertMessage(int firstButton, int secondButton, String title, String message, int result, int theme) {
		Message msg = new Message();
		msg.what = 3;
		// The message string goes into messageText with both resource ids at -1, so
		// showAlertDialog uses the text fields; the negative button shows the cancel label.
		DialogParams param = new DialogParams(firstButton, R.string.alert_cancel_label, /*title*/ null, message, result, theme);
		msg.obj = param;
		return msg;
	}

	private DialogInterface.OnClickListener dialogClickListener = new ListClickHandler(this);
	
	/**
	 * Builds a what-4 request with a fixed items array, no title and a fixed dialog id.
	 */
	public static Message createListDialogMessage(int items, int title, int result) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = new ListDialogParams(R.array.delete_dialog_items, -1, R.id.conv_stack_delete_dialog);
		return msg;
	}
	
	private void showAlertDialog(DialogParams params) {
		AlertDialog.Builder dialogBuilder = createDialogBuilder(params.styleRes);
		// A button whose resource is -1 is left out; each added button gets its own click listener
		// that carries the request code.
		if (params.positiveRes != -1)
			dialogBuilder.setPositiveButton(params.positiveRes, createClickListener(params.requestCode));
		if (params.negativeRes != -1)
			dialogBuilder.setNegativeButton(params.negativeRes, createClickListener(params.requestCode));
		
		// A resource id other than -1 takes precedence over the text field.
		if (params.titleRes != -1)
			dialogBuilder.setTitle(params.titleRes);
		else
			dialogBuilder.setTitle(params.titleText);
		
		if (params.messageRes != -1)
			dialogBuilder.setMessage(params.messageRes);
		else
			dialogBuilder.setMessage(params.messageText);
		
		AlertDialog alertDialog = dialogBuilder.create();

		// Reports -4 on dismissal unless a button's click handler has removed this listener first.
		alertDialog.setOnDismissListener(new AlertDismissHandler(this, params.requestCode));
		
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	private DialogInterface.OnClickListener createClickListener(int requestCode) {
		return new AlertClickHandler(this, requestCode);
	}
	

	/**
	 * Used by the alert and list dialog handlers; unlike sendResult it sets no obj and ignores
	 * resultWhat.
	 */
	void sendResultWithWhat(int result, int what) {
		Message msg = new Message();
		
		msg.what = what;
		msg.arg1 = result;
		getLoopContext().getDispatcher().dispatchMessage(msg);
	}
	
	
	/**
	 * Stores the dialog and its id in fields, because ListClickHandler and ListDismissHandler read
	 * them from here.
	 */
	private void showListDialog(int listDefRes, int title, int dialogId, int theme) {
		AlertDialog.Builder builder = createDialogBuilder(theme);
		
		builder.setItems(listDefRes, dialogClickListener);

		if (title != -1)
			builder.setTitle(title);
		
		dialog = builder.create();
		
		
		dialog.setOnDismissListener(dialogDismissListener);
		
		dialog.setCanceledOnTouchOutside(true);

		this.dialogId=dialogId;

		dialog.show();
	}
	

	/**
	 * Packs a what-5 request; results are reported with what 13, held in arg2.
	 */
	public static Message createPopupConfigMessage(PopupConfig config, int result) {
		Message result2 = new Message();
		result2.what = 5;
		result2.arg2 = 13;
		result2.obj = config;
		return result2;		
	}
	
	public DialogHandler(LoopHost owner) {
		super(owner);
	}

}
