/*
 * Email sign-up form. It inflates its layout, wires submit to the activity's sign-up handler, and
 * gives the name, email and password fields their validator chains. Each field reports state
 * changes to the base form and is registered as a validatable, so submit is enabled only when all
 * three pass. The activity reads the entered text through the getters when sign-up is clicked.
 * setInputsEnabled also toggles the already-signed-up view while a request runs.
 */
package com.renreria.bambooloop.signup.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.validation.CompositeValidator;
import com.renreria.bambooloop.validation.EmailFormatValidator;
import com.renreria.bambooloop.validation.EmailValidator;
import com.renreria.bambooloop.validation.MaxLengthValidator;
import com.renreria.bambooloop.validation.MinLengthValidator;
import com.renreria.bambooloop.validation.NameFormatValidator;
import com.renreria.bambooloop.validation.NetworkValidator;
import com.renreria.bambooloop.validation.RequiredValidator;
import com.renreria.bambooloop.validation.TrimmingRequiredValidator;
import com.renreria.bambooloop.views.TextInputView;

public class SignUpWithEmailFragment extends SignUpFormFragment {
	private static final String TAG = SignUpWithEmailFragment.class.getSimpleName();

	private TextInputView nameInput;
	private TextInputView emailInput;
	private TextInputView passwordInput;

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.sign_up_fragment, container, false);
	}

	@Override
	protected final View decorateView(View view) {
		// The base call must come first, since it finds the submit button that is given the
		// listener here.
		View decorated = super.decorateView(view);
		// The click handler casts the host activity to SignUpActivity, so this form can only be
		// hosted by that activity.
		this.getSubmitButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SignUpActivity)getActivity()).onSignUpClicked(v);
			}
		});
		return decorated;
	}
	@Override
	protected final View initInputs(View view) {
		nameInput = (TextInputView) view.findViewById(R.id.sign_up_with_email_name);
		emailInput = (TextInputView) view.findViewById(R.id.sign_up_with_email_email);
		passwordInput = (TextInputView) view.findViewById(R.id.sign_up_with_email_password);

		// Maximum name length comes from an integer resource, and the same number goes to
		// MaxLengthValidator below.
		int maxNameChars = view.getContext().getResources().getInteger(R.integer.maximum_characters_allowed_in_name);

		String nameMaxCharsMessage = view.getContext().getString(R.string.sign_up_with_email_error_more_than_20_chars);
		String emptyNameMessage = view.getContext().getString(R.string.sign_up_with_email_alert_enter_name);
		String shortPasswordMessage = view.getContext().getString(R.string.sign_up_with_email_error_password_character_count);
		String emptyEmailMessage = view.getContext().getString(R.string.sign_up_with_email_alert_enter_email);
		String emptyPasswordMessage = view.getContext().getString(R.string.sign_up_with_email_error_password_required);
		String invalidEmailMessage = view.getContext().getString(R.string.sign_up_with_email_error_invalid_email);
		String emailExistsMessage = view.getContext().getString(R.string.sign_up_with_email_error_email_already_registered);
		String nameFormatMessage = view.getContext().getString(R.string.sign_up_with_email_error_special_characters_not_allowed);
		String operationFailedMessage = view.getContext().getString(R.string.sign_up_with_email_error_operation_failed);
		String noConnectionMessage = this.getNoConnectionMessage();

		nameInput.setStateChangedListener(this);
		emailInput.setStateChangedListener(this);
		passwordInput.setStateChangedListener(this);

		// Email chain, in order of adding: required, format, connectivity, then the
		// registered-email check using a REST executor from this context.
		CompositeValidator emailValidator = new CompositeValidator(emptyEmailMessage);
		emailValidator.addValidator(new RequiredValidator(emptyEmailMessage));
		emailValidator.addValidator(new EmailFormatValidator(invalidEmailMessage));
		emailValidator.addValidator(new NetworkValidator(view.getContext(), noConnectionMessage));
		emailValidator.addValidator(new EmailValidator(getActivity(), emailExistsMessage, operationFailedMessage, getRestExecutor(view.getContext())));

		// Name uses the trimming form of the required check, while email and password use the
		// plain one.
		CompositeValidator nameValidator = new CompositeValidator(emptyNameMessage);
		nameValidator.addValidator(new TrimmingRequiredValidator(emptyNameMessage));
		nameValidator.addValidator(new MaxLengthValidator(nameMaxCharsMessage, maxNameChars));
		nameValidator.addValidator(new NameFormatValidator(nameFormatMessage));

		CompositeValidator passwordValidator = new CompositeValidator(emptyPasswordMessage);
		passwordValidator.addValidator(new RequiredValidator(emptyPasswordMessage));
		// No length is passed, so the minimum is whatever MinLengthValidator itself defines.
		passwordValidator.addValidator(new MinLengthValidator(shortPasswordMessage));

		nameInput.setValidator(nameValidator);
		emailInput.setValidator(emailValidator);
		passwordInput.setValidator(passwordValidator);

		// Must happen here, because the list only exists once the base decorateView has run.
		this.addValidatable(nameInput);
		this.addValidatable(emailInput);
		this.addValidatable(passwordInput);

		return view;
	}

	/**
	 * Text is returned as typed, with no trimming.
	 */
	public final String getName() {
		return nameInput.getText().toString();
	}

	public final String getEmail() {
		return emailInput.getText().toString();
	}

	public final String getPassword() {
		return passwordInput.getText().toString();
	}
	@Override
	protected final void setInputsEnabled(boolean enabled) {
		super.setInputsEnabled(enabled);
		nameInput.setEnabled(enabled);
		emailInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
		// The view is looked up without a null check, so the layout must contain it.
		View alreadySignedUp = this.getView().findViewById(R.id.sign_up_sign_up_already_signed_up);
		alreadySignedUp.setEnabled(enabled);
	}
}
