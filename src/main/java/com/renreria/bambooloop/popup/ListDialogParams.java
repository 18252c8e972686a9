package com.renreria.bambooloop.popup;

/**
 * Parameters of a list dialog: the items array, the title (-1 for none) and the dialog id its
 * results are reported under. A styleRes of -1 selects the default alert style.
 */
final class ListDialogParams {
	int itemsRes;
	int titleRes;
	int dialogId;
	int styleRes = -1;

	public ListDialogParams(int itemsRes, int titleRes, int dialogId) {
		this.itemsRes = itemsRes;
		this.titleRes = titleRes;
		this.dialogId = dialogId;
	}
}
