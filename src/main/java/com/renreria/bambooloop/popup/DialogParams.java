/*
 * Holds what showAlertDialog needs: button, title and message resources, optional title and
 * message text, the request code and the style. A value of -1 in a resource field means it is
 * unset.
 */
package com.renreria.bambooloop.popup;

final class DialogParams {
	int titleRes = -1, styleRes = -1;
	String titleText, messageText;
	int messageRes;
	int positiveRes;
	int negativeRes;
	int requestCode;
	
	public DialogParams(int firstButton, int secondButton, int titleId, int messageRes, int result, int theme) {
		this.positiveRes = firstButton;
		this.negativeRes = secondButton;
		this.requestCode = result;
		this.messageRes = messageRes;
		this.styleRes = theme;
		this.titleRes = titleId;
	}

	/**
	 * Resource form with no title and the default style.
	 */
	public DialogParams(int firstButton, int secondButton, int message, int result) {
		this(firstButton, secondButton, -1, message, result, -1);
	}
	
	/**
	 * Text form: both resource ids are -1, so showAlertDialog uses titleText and messageText.
	 */
	public DialogParams(int firstButton, int secondButton, String title, String message, int result, int theme) {
		this(firstButton, secondButton, -1, -1, result, theme);
		messageText = message;
		titleText = title;
	}	
}
