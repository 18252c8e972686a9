package com.renreria.bambooloop.signup.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.validation.CompositeValidator;
import com.renreria.bambooloop.validation.EmailFormatValidator;
import com.renreria.bambooloop.validation.InvertedEmailValidator;
import com.renreria.bambooloop.validation.NetworkValidator;
import com.renreria.bambooloop.validation.RequiredValidator;
import com.renreria.bambooloop.views.TextInputView;

/**
 * Sign up sub-fragment. Used to implement the logic for forgotten password.
 *
 */
public class ForgottenPasswordFragment extends SignUpFormFragment {

    public static final String TAG = ForgottenPasswordFragment.class.getSimpleName();

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.forgotten_password_fragment, container, false);
    }

    @Override
    protected final View decorateView(View content) {
        // The listener is set after super.decorateView, so it replaces any submit click listener
        // set there. The hosting activity must be a SignUpActivity.
        content = super.decorateView(content);
        // Overriding of the buttons clickListener.
        getSubmitButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ((SignUpActivity) getActivity()).onPasswordResetRequested(view);
            }
        });

        return content;
    }

    @Override
    protected final void setInputsEnabled(boolean enabled) {
        super.setInputsEnabled(enabled);
        // Enable/disable the input
        View content = getView();
        // getView() is null before onCreateView returns, so this must not be called earlier.
        content.findViewById(R.id.forgotten_password_email).setEnabled(enabled);
    }

    @Override
    protected final View initInputs(View content) {
        // Get the error message for wrong email address.
        String invalidEmailMessage = content.getContext().getString(R.string.sign_up_with_email_error_invalid_email);
        // Input fields logic.
        TextInputView forgottenPasswordEmail = (TextInputView) content.findViewById(R.id.forgotten_password_email);
        // Get the message to show when no text entered in an EditText field.
        String requiredMessage = content.getContext().getString(R.string.sign_up_with_email_alert_enter_email);
        // Get the message to show when operation failed.
        String operationFailedMessage = content.getContext().getString(R.string.sign_up_with_email_error_operation_failed);
        // Get the message to show when no user exists in with the given emailField
        String noSuchExistingUserMessage = content.getContext().getString(R.string.sign_up_with_email_error_no_user_with_this_email);
        String noConnectionMessage = getNoConnectionMessage();
        // Validation fields logic.
        CompositeValidator emailValidator = new CompositeValidator(requiredMessage);
        emailValidator.addValidator(new RequiredValidator(requiredMessage));
        emailValidator.addValidator(new EmailFormatValidator(invalidEmailMessage));
        emailValidator.addValidator(new NetworkValidator(content.getContext(), noConnectionMessage));
        // The server lookup gets both the no-such-user and operation-failed messages, plus the
        // RestClient from the custom service.
        emailValidator.addValidator(new InvertedEmailValidator(content.getContext(), noSuchExistingUserMessage, operationFailedMessage,
                getRestExecutor(content.getContext())));
        forgottenPasswordEmail.setValidator(emailValidator);
        // This fragment listens for the field's state changes.
        forgottenPasswordEmail.setStateChangedListener(this);
        // Add the fields to the validator.
        addValidatable(forgottenPasswordEmail);

        return content;
    }

    /**
     * Gets the entered email.
     *
     * @return The email value.
     */
    public final String getEmail() {
        // Reads the entered email text. Focus is not changed here.
        TextView emailView = (TextView) getView().findViewById(R.id.forgotten_password_email);
        return emailView.getText().toString();
    }
}
