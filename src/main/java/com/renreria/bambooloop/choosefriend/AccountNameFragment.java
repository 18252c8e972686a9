/*
 * Lets the user edit their display name. The name field is checked by three combined validators:
 * trimmed text required, a maximum length read from resources, and a name format check. The field
 * reports each validation state change to this fragment. On VALID, the fragment stores the name in
 * user data, sets the alias-changed flag if the name differs from the one loaded at start, and
 * sends message 222. The Enter key or Done action also stores the name, but only if the last
 * reported state was VALID. The back button clears focus and replays the last state through the
 * same handler.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.validation.CompositeValidator;
import com.renreria.bambooloop.validation.MaxLengthValidator;
import com.renreria.bambooloop.validation.NameFormatValidator;
import com.renreria.bambooloop.validation.TrimmingRequiredValidator;
import com.renreria.bambooloop.validation.ValidationState;
import com.renreria.bambooloop.validation.Validator;
import com.renreria.bambooloop.views.TextInputView;

public class AccountNameFragment extends LoopFragment implements TextInputView.ValidationStateChangedListener{

    //
    //	data
    //
    TextInputView nameField;
    /**
     * Last state reported by the field; null until the first report, and read by the back button
     * and the editor action.
     */
    ValidationState validationState;
    /**
     * Name found in user data when the view was created; null if none was stored, which makes any
     * valid save set the alias-changed flag.
     */
    private String originalName;



    //
    //	methods
    //
    @Override
    protected int getLayoutResId() {
        return R.layout.account_edit_name_fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView01;
        rootView01 = super.onCreateView(inflater, container, savedInstanceState);
        final ImageView backButton = (ImageView) rootView01.findViewById(R.id.account_edit_name_back_button);
        nameField = (TextInputView) rootView01.findViewById(R.id.account_edit_name_field);
        final UserPreferences prefs = UserPreferences.getInstance(getActivity());
        int nameLength = rootView01.getContext().getResources().getInteger(R.integer.maximum_characters_allowed_in_name);
        final String moreThenNameLength = rootView01.getContext().getString(R.string.sign_up_with_email_error_more_than_20_chars);
        final String emptyName = rootView01.getContext().getString(R.string.sign_up_with_email_alert_enter_name);
        final String invalidNameFormat = rootView01.getContext().getString(R.string.sign_up_with_email_error_special_characters_not_allowed);
        // The empty-name message is given to the composite as well as to the trimming check; the
        // length limit comes from the maximum_characters_allowed_in_name integer resource.
        final CompositeValidator validator = new CompositeValidator(emptyName);
        validator.addValidator(new TrimmingRequiredValidator(emptyName));
        validator.addValidator(new MaxLengthValidator(moreThenNameLength, nameLength));
        validator.addValidator(new NameFormatValidator(invalidNameFormat));
        nameField.setValidator(validator);
        // From here on, the field calls onValidationStateChanged whenever its state changes.
        nameField.setStateChangedListener(this);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                nameField.clearFocus();
                // Replays the stored state: if it is VALID the name is saved and message 222 is
                // sent; for any other state, including null, nothing happens and the screen stays.
                onValidationStateChanged(validationState,validator);
            }
        });

        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Both conditions are needed, e.g. a Done action while the state is INVALID saves
                // nothing, and a VALID state with some other key saves nothing either.
                if (validationState == ValidationState.VALID && ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                    //only save name on Enter key or Done action
                    UserPreferences.setUserDataString(view.getContext(), "com.renreria.bambooloop.ud.display.name", nameField.getText().toString());
                }
                return false; // pass on to other listeners.
            }
        });

        // The field is pre-filled, and originalName recorded, only when a display name is already
        // stored.
        if(prefs.getUserData("com.renreria.bambooloop.ud.display.name") != null){
            this.originalName = prefs.getUserData("com.renreria.bambooloop.ud.display.name");
            nameField.setText(prefs.getUserData("com.renreria.bambooloop.ud.display.name"));
        }

        final int delay = getResources().getInteger(R.integer.fragment_navigation_duration);
        // Waits the fragment navigation duration before focusing the field and moving the cursor
        // to the end of its text.
        nameField.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameField.requestFocus();
                nameField.setSelection(nameField.getText().length());
            }
        }, delay);

        return rootView01;
    }

    @Override
    public void onValidationStateChanged(ValidationState state, Validator validator) {
        // Stored first so later back-button and editor actions see the latest state.
        this.validationState = state;
        if (state == ValidationState.VALID) {
            UserPreferences prefs = UserPreferences.getInstance(getActivity());
            UserPreferences.setUserDataString(getLoopHost().asContext(), "com.renreria.bambooloop.ud.display.name", nameField.getText().toString());

            // Compares against the value just written; e.g. an original of "abc" saved as "abcd"
            // sets the flag, while saving "abc" again does not, and message 222 is sent in both
            // cases.
            if(this.originalName == null || !this.originalName.equals(prefs.getUserData("com.renreria.bambooloop.ud.display.name")))
                prefs.setPreferencesFlag("com.renreria.bambooloop.useraction.aliaschanged", true);

            // go back
            sendMessage(222);
        }
    }


}
