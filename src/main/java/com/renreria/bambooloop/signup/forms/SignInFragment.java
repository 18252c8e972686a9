package com.renreria.bambooloop.signup.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.validation.CompositeValidator;
import com.renreria.bambooloop.validation.EmailFormatValidator;
import com.renreria.bambooloop.validation.InvertedEmailValidator;
import com.renreria.bambooloop.validation.MinLengthValidator;
import com.renreria.bambooloop.validation.NetworkValidator;
import com.renreria.bambooloop.validation.RequiredValidator;
import com.renreria.bambooloop.views.TextInputView;

/**
 * Fragment class to help on loggin in operations.
 *
 */
public final class SignInFragment extends SignUpFormFragment {

    // Member(s)
    private TextInputView passwordField;
    /**
     * Both fields are assigned in initInputs. getEmail, getPassword and setInputsEnabled rely
     * on that having run.
     */
    private TextInputView emailField;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.sign_in_fragment, container, false);
    }

    @Override
    protected final View decorateView(View content) {
        content = super.decorateView(content);

        // Replaces any submit listener set by super.decorateView. The hosting activity must be a
        // SignUpActivity.
        getSubmitButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ((SignUpActivity) getActivity()).onSignInClicked(view);
            }

        });

        return content;
    }

    @Override
    protected final View initInputs(View content) {
        // Inputs logic.
        emailField = (TextInputView) content.findViewById(R.id.login_fragment_email);
        passwordField = (TextInputView) content.findViewById(R.id.login_fragment_password);

        // Validator for email field
        // Get the message to show when no text entered in an EditText field.
        String requiredMessage = content.getContext().getString(R.string.sign_up_with_email_alert_enter_email);
        // Get the error message for wrong email address.
        String invalidEmailMessage = content.getContext().getString(R.string.sign_up_with_email_error_invalid_email);
        // Get the message to show when operation failed.
        String operationFailedMessage = content.getContext().getString(R.string.sign_up_with_email_error_operation_failed);
        // Messages for the password field.
        String passwordRequiredMessage = content.getContext().getString(R.string.sign_up_with_email_error_password_required);
        String passwordLengthMessage = content.getContext().getString(R.string.sign_up_with_email_error_password_character_count);
        // The logic of the EmailField.
        CompositeValidator emailValidator = new CompositeValidator(requiredMessage);
        String noConnectionMessage = getNoConnectionMessage();
        String noSuchExistingUserMessage = content.getContext().getResources().getString(R.string.sign_up_with_email_error_no_user_with_this_email);
        // Compose all errors that could occur.
        emailValidator.addValidator(new RequiredValidator(requiredMessage));
        // Email validators are added in order: presence, format, connectivity, then the server
        // lookup for an existing user.
        emailValidator.addValidator(new EmailFormatValidator(invalidEmailMessage));
        emailValidator.addValidator(new NetworkValidator(content.getContext(), noConnectionMessage));
        // The server lookup gets both the no-such-user and operation-failed messages, plus the
        // RestClient from the custom service.
        emailValidator.addValidator(new InvertedEmailValidator(content.getContext(), noSuchExistingUserMessage, operationFailedMessage,
                getRestExecutor(content.getContext())));

        // Compose all errors that could occur.
        CompositeValidator passwordValidator = new CompositeValidator(passwordRequiredMessage);
        // The password is checked only for presence and MinLengthValidator's minimum, with no
        // server check.
        passwordValidator.addValidator(new RequiredValidator(passwordRequiredMessage));
        passwordValidator.addValidator(new MinLengthValidator(passwordLengthMessage));
        // Initialize email and password logic.
        emailField.setValidator(emailValidator);
        passwordField.setValidator(passwordValidator);
        // This fragment receives state changes from both fields.
        emailField.setStateChangedListener(this);
        passwordField.setStateChangedListener(this);
        // Add the fields to the validator.
        addValidatable(emailField);
        addValidatable(passwordField);

        return content;
    }

    /**
     * Gets the value of password field.
     *
     * @return The password value.
     */
    public final String getPassword() {
        // Returns the raw password text. Focus is not changed here.
        String password = this.passwordField.getText().toString();
        return password;
    }

    /**
     * Gets the value of email field.
     *
     * @return The current email value.
     */
    public final String getEmail() {
        return this.emailField.getText().toString();
    }

    @Override
    protected final void setInputsEnabled(boolean enabled) {
        super.setInputsEnabled(enabled);

        // Enable/disable the inputs
        emailField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        // Enable/disable the forgotten password button
        View recoverPassword = getView().findViewById(R.id.sign_up_login_forgotton_password_button);
        // The forgotten password button follows the same enabled state as the inputs.
        recoverPassword.setEnabled(enabled);
    }

}
