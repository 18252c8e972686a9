/*
 * Base sign-up form screen. It builds its view in a fixed chain: subclass content, decoration,
 * subclass inputs, then restoring saved state. It collects the tagged text inputs and enables
 * submit only while every registered Validatable is valid. decorateView must run before
 * initInputs, because it creates the validatables list and finds the submit button and spinner
 * that later calls use. Keyboard changes on any tagged input drive a KeyboardAnimation through
 * setLoading. Sign-up progress arrives through onResult, which toggles the spinner and input
 * enablement.
 */
package com.renreria.bambooloop.signup.forms;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.SignupListener;
import com.renreria.bambooloop.signup.animation.KeyboardAnimation;
import com.renreria.bambooloop.signup.animation.ViewAnimation;
import com.renreria.bambooloop.signup.dispatch.SignupStatus;
import com.renreria.bambooloop.validation.Validatable;
import com.renreria.bambooloop.validation.ValidationState;
import com.renreria.bambooloop.validation.Validator;
import com.renreria.bambooloop.views.TextInputView;

import java.util.ArrayList;
import java.util.List;

public abstract class SignUpFormFragment extends BaseSignUpFragment implements SignupListener, Validatable, TextInputView.ValidationStateChangedListener {

	private Button submitButton;

	private ViewAnimation presenter;
	private boolean loading;
	private List<TextInputView> inputs;
	private Bundle savedState;
	private List<Validatable> validatables;
	private View spinner;

	/**
	 * Returns false on the first invalid entry. With nothing registered it returns true, so an
	 * empty form counts as valid.
	 */
	@Override
	public boolean stateIsValid() {
		for (Validatable validatable : validatables) {
			if (!validatable.stateIsValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Order matters: initInputs needs the list made in decorateView, and verifyTranslatable then
	 * reapplies any bundle kept by onSaveState.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return verifyTranslatable(initInputs(decorateView(createContentView(inflater, container))));
	}
	@Override
	protected View decorateView(View view) {
		View decorated = super.decorateView(view);
		// Recreated on every view build, so entries from an earlier view are dropped.
		validatables = new ArrayList<>();

		spinner = decorated.findViewWithTag(this.getString(R.string.tag_loading_spinner));
		submitButton = (Button) decorated.findViewWithTag(this.getString(R.string.tag_submit_button));
		decorated.findViewWithTag(this.getString(R.string.tag_sign_up_header));

		inputs = findInputsByTag(decorated, this.getString(R.string.tag_input_view));
		presenter = new KeyboardAnimation();
		for (TextInputView input: inputs) {
			// A shown keyboard maps to setLoading(true) and a hidden one to setLoading(false), so
			// the animation follows keyboard visibility.
			input.setOnKeyboardVisibilityChangeCallback(new Consumer<Boolean>() {
				@Override
				public void call(Boolean value) {
					setLoading(value);
				}
			});
		}

		return decorated;
	}

	/**
	 * Depth-first walk over the whole tree. Each match is cast to TextInputView, so a matching tag
	 * on another view type throws. A matching ViewGroup is added and also searched. A root that is
	 * not a ViewGroup yields an empty list.
	 */
	private List<TextInputView> findInputsByTag(View v, String tag) {
		ArrayList<TextInputView> inputs = new ArrayList<>();
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (child != null) {
					if (child.getTag() != null && child.getTag().equals(tag)) {
						inputs.add((TextInputView) vg.getChildAt(i));
					}
					if (child instanceof ViewGroup) {
						inputs.addAll(findInputsByTag(child, tag));
					}
				}
			}
		}
		return inputs;
	}

	/**
	 * Valid only once decorateView has made the list, which is why subclasses call it from
	 * initInputs.
	 */
	protected final void addValidatable(Validatable validatable) {
		validatables.add(validatable);
	}

	protected abstract View initInputs(View view);

	public final Button getSubmitButton() {
		return submitButton;
	}

	/**
	 * Ignores the reported state and rechecks every field, so one valid field cannot enable submit
	 * while another is invalid.
	 */
	@Override
	public void onValidationStateChanged(ValidationState state, Validator validator) {
		submitButton.setEnabled(this.stateIsValid());
	}

	/**
	 * Acts only on a real change, so repeated calls with the same value don't restart the
	 * animation.
	 */
	public final void setLoading(boolean loading) {
		if (this.loading != loading) {
			if (loading) {
				this.loading = true;
				presenter.show(getView(), true);
			} else {
				presenter.hide(getView(), true);
				this.loading = false;
			}
		}
	}

	/**
	 * Clears focus, then passes the bundle to each input whose type has all the email-address
	 * variation bits, before the superclass sees it.
	 */
	@Override
	public final void onRestoreState(Bundle state) {
		clearInputFocus();
		for (TextInputView i : inputs) {
			if ((i.getNormalInputType() & InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
				i.saveState(state);
			}
		}
		super.onRestoreState(state);
	}

	private void clearInputFocus() {
		for (TextInputView input : inputs) {
			input.clearFocus();
		}
	}

	@Override
	public final void onSaveState(Bundle state) {
		// Kept after this call so that verifyTranslatable can reapply it to the inputs on every
		// later view build.
		this.savedState = state;
		super.onSaveState(state);
	}

	@Override
	protected View verifyTranslatable(View view) {
		for (TextInputView i: inputs) {
			if (savedState != null) {
				i.restoreState(savedState);
			}
		}
		return super.verifyTranslatable(view);
	}

	/**
	 * Resetting the flag lets setLoading(true) after resume show the animation again.
	 */
	@Override
	public void onPause() {
		if (loading) {
			this.presenter.hide(getView(), true);
			loading = false;
		}
		clearInputFocus();
		super.onPause();
	}

	protected final String getNoConnectionMessage() {
		return this.getActivity().getString(R.string.notifications_error_no_connection);
	}

	/**
	 * Success hides the spinner but leaves inputs disabled; only failure re-enables them for
	 * another attempt.
	 */
	@Override
	public final void onResult(SignupStatus resultCode) {
		switch (resultCode) {
			case STARTED:
				this.setInputsEnabled(false);
				spinner.setVisibility(View.VISIBLE);
				break;
			case FINISHED_SUCCESS:
				spinner.setVisibility(View.GONE);
				break;
			case FINISHED_FAILURE:
				this.setInputsEnabled(true);
				spinner.setVisibility(View.GONE);
				break;
		}
	}

	protected void setInputsEnabled(boolean enabled) {
		// The back button may be absent from the layout, but the submit button is dereferenced
		// without a check.
		View backButton = getView().findViewWithTag(getResources().getString(R.string.tag_back_button));
		if(backButton != null) {
			backButton.setEnabled(enabled);
		}
		submitButton.setEnabled(enabled);
	}
}
