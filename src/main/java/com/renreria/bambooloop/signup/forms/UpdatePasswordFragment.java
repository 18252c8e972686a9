/*
 * Password reset form. Submit calls the activity's password-update handler. The code and
 * new-password fields get validator chains, report state changes and count toward submit
 * enablement. The email field has only a format validator and is neither registered nor listened
 * to, so it never affects the submit button. After the view is built, the email field is filled
 * from the fragment arguments and made non-focusable.
 */
package com.renreria.bambooloop.signup.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.validation.AlphanumericValidator;
import com.renreria.bambooloop.validation.CompositeValidator;
import com.renreria.bambooloop.validation.EmailFormatValidator;
import com.renreria.bambooloop.validation.MinLengthValidator;
import com.renreria.bambooloop.validation.RequiredValidator;
import com.renreria.bambooloop.views.TextInputView;

public final class UpdatePasswordFragment extends SignUpFormFragment {
	private TextInputView codeInput;
	private TextInputView newPasswordInput;
	private TextInputView emailInput;

	@Override
	protected final View decorateView(View view) {
		View decorated = super.decorateView(view);
		this.getSubmitButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SignUpActivity)getActivity()).onPasswordUpdate(v);
			}
		});
		return decorated;
	}

	@Override
	protected final View initInputs(View view) {
		String codeInvalidMessage = view.getContext().getResources().getString(R.string.sign_up_with_email_error_invalid_code);
		String shortPasswordMessage = view.getContext().getResources().getString(R.string.sign_up_with_email_error_password_character_count);
		String invalidEmailMessage = view.getContext().getString(R.string.sign_up_with_email_error_invalid_email);
		String emptyCodeMessage = view.getContext().getString(R.string.sign_up_with_email_alert_enter_received_code);
		String emptyPasswordMessage = view.getContext().getString(R.string.sign_up_with_email_error_password_required);

		emailInput = (TextInputView) view.findViewById(R.id.update_password_email);
		emailInput.setValidator(new EmailFormatValidator(invalidEmailMessage));

		// The code must be present and pass the alphanumeric check.
		CompositeValidator codeValidator = new CompositeValidator(emptyCodeMessage);
		codeValidator.addValidator(new RequiredValidator(emptyCodeMessage));
		codeValidator.addValidator(new AlphanumericValidator(codeInvalidMessage));

		codeInput = (TextInputView) view.findViewById(R.id.forgotten_password_code_input);
		codeInput.setValidator(codeValidator);
		codeInput.setStateChangedListener(this);

		CompositeValidator passwordValidator = new CompositeValidator(emptyPasswordMessage);
		passwordValidator.addValidator(new RequiredValidator(emptyPasswordMessage));
		// Same password chain as the email sign-up form, using the validator's own minimum length.
		passwordValidator.addValidator(new MinLengthValidator(shortPasswordMessage));
		newPasswordInput = (TextInputView) view.findViewById(R.id.forgotten_password_newpassword_input);
		newPasswordInput.setValidator(passwordValidator);
		newPasswordInput.setStateChangedListener(this);

		this.addValidatable(codeInput);
		this.addValidatable(newPasswordInput);
		return view;
	}

	/**
	 * Runs at the end of onCreateView, so emailInput is already set. The superclass call comes
	 * first, so state restored from a saved bundle is then overwritten by the argument value.
	 */
	@Override
	protected final View verifyTranslatable(View view) {
		View v =  super.verifyTranslatable(view);
		// The e-mail the reset code was sent to comes from FragmentNavigator.showUpdatePassword.
		if (getArguments() != null) {
			// Bundle.getString returns null for a missing "email" key.
			emailInput.setText(getArguments().getString("email"));
		}
		// Applied even without arguments, so the field cannot be focused for editing either way.
		emailInput.setFocusable(false);
		return v;
	}

	public final String getEmail() {
		return emailInput.getText().toString();
	}

	public final String getCode() {
		return codeInput.getText().toString();
	}

	public final String getNewPassword() {
		return newPasswordInput.getText().toString();
	}
	@Override
	protected final void setInputsEnabled(boolean enabled) {
		// Adds the three fields to the base class's toggling of the back and submit buttons.
		super.setInputsEnabled(enabled);
		emailInput.setEnabled(enabled);
		codeInput.setEnabled(enabled);
		newPasswordInput.setEnabled(enabled);
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.update_password_fragment, container, false);
	}
}
