/*
 * Screen where the user types an email address, checked by an EmailFormatValidator. As soon as the
 * input reports VALID, an AddNotSuggestedPartner request is sent for that address. When the reply
 * reaches sendContactAction, the input's current text becomes the contact's email. The back button
 * hides the keyboard before navigating away.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.Candidate;
import com.renreria.bambooloop.validation.EmailFormatValidator;
import com.renreria.bambooloop.validation.Validator;
import com.renreria.bambooloop.validation.ValidationState;
import com.renreria.bambooloop.views.TextInputView;
import com.renreria.bambooloop.views.TextInputView.ValidationStateChangedListener;

public class EnterEmailFragment extends ContactActionFragment implements ValidationStateChangedListener {
	TextInputView emailInput;

	@Override
	protected final int getLayoutResId() {
		return R.layout.choose_a_friend_enter_email;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);

		root.findViewWithTag(getResources().getString(R.string.tag_back_button)).setOnClickListener(new HideKeyboardClickListener(this));

		String invalidEmailMsg = getResources().getString(R.string.sign_up_with_email_error_invalid_email);
		emailInput = (TextInputView) root.findViewWithTag(getResources().getString(R.string.tag_input_view));
		EmailFormatValidator emailValidator = new EmailFormatValidator(invalidEmailMsg);
		emailInput.setValidator(emailValidator);
		emailInput.setStateChangedListener(this);

		/** Request focus once the fragment navigation has finished */
		int duration = getResources().getInteger(R.integer.fragment_navigation_duration);
		// emailInput must be assigned before this post, because the runnable reads the field when
		// it fires.
		final Runnable runnable = new RequestEmailFocusRunnable(this);
		emailInput.postDelayed(runnable, duration);

		return root;
	};

	@Override
	public void onValidationStateChanged(ValidationState state, Validator forValidator) {
		// Only the VALID state sends anything; the candidate carries no alias, only the typed
		// address.
		if (state == ValidationState.VALID) {
			final String email = emailInput.getText().toString();
			final Candidate candidate = new Candidate(null, email);
			sendAddNotSuggestedPartner(candidate);
			emailInput.clearFocus();
		}
	}

	@Override
	protected final void sendContactAction(Contact pContact) {
		// The text is read when the reply arrives, so any edits made in between are what gets
		// sent.
		pContact.setEmail(emailInput.getText().toString());
		super.sendContactAction(pContact);
	}
}
