package com.renreria.bambooloop.signup.dispatch;

/**
 * Used for progress during signup
 */
public enum SignupStatus {

	/**
	 * signup process was started
	 */
	STARTED,

	/**
	 * signup process finished successfully
	 */
	FINISHED_SUCCESS,

	/**
	 * signup process finished with a failure
	 */
	FINISHED_FAILURE,
}
