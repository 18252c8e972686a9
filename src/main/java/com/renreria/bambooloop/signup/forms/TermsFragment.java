/*
 * Terms screen that shows its text in two stages. decorateView estimates how many characters fill
 * the visible scroll area and sets only that prefix. onCreateAnimator appends the rest once the
 * enter animation ends, or right away when there is no animation, and then turns the scrollbar on.
 * The estimate uses the average width of the lowercase letters plus a space at the text view's
 * size. onResult disables the submit and privacy buttons and shows a spinner while a sign-up
 * request runs.
 */
package com.renreria.bambooloop.signup.forms;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.SignupListener;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.signup.dispatch.SignupStatus;

public class TermsFragment extends LimitedTextFragment implements SignupListener {
	private static final String TAG = TermsFragment.class.getSimpleName();

	TextView termsText;
	ScrollView scrollView;
	String termsContent;
	private View spinner;
	private Button submitButton;
	private View privacyButton;

	@Override
	protected final View decorateView(View view) {
		termsText = (TextView) view.findViewById(R.id.sign_up_terms_text_view);
		scrollView = (ScrollView) view.findViewById(R.id.sign_up_terms_scroll_view);
		spinner = view.findViewWithTag(this.getString(R.string.tag_loading_spinner));
		privacyButton = view.findViewById(R.id.sign_up_terms_privacy_button);

		submitButton = (Button)view.findViewWithTag(this.getString(R.string.tag_submit_button));
		// Stays off until the remaining text is appended in onCreateAnimator.
		scrollView.setVerticalScrollBarEnabled(false);

		termsContent = getString(R.string.terms_and_conditions);

		Context context = view.getContext();
		// Dimensions come from an app-provided system service looked up by name and cast to
		// AnimationFactory.
		AnimationFactory animationFactory = (AnimationFactory)context.getSystemService("loop_app_resources");
		int scrollViewHeight = animationFactory.getDimen(R.id.dimen_sign_up_terms_scroll_view_height);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int leftMargin = animationFactory.getDimen(R.id.dimen_sign_up_container_left_margin);

		// Shifting left by one doubles the margin, one per side; for example, 1080 px wide with a
		// 48 px margin gives 984 px.
		int textFieldWidthPx = displayMetrics.widthPixels - (leftMargin << 1);

		Paint paint = new Paint();
		int lineHeightPx = termsText.getLineHeight();
		paint.setTextSize(termsText.getTextSize());
		String alphabet = "abcdefghijklmnopqrstuvwxyz ";
		// Measured over 27 sample characters; for example, 270 px measured gives 10 px per
		// character.
		float avgCharWidth = paint.measureText(alphabet) / alphabet.length();
		float charsPerLine = textFieldWidthPx / avgCharWidth;
		float lineCount = (float) scrollViewHeight / lineHeightPx;

		// Show only about as much text as fits the visible area (with some margin); the rest is appended after the enter animation.
		int charCount = Math.min(termsContent.length(), (int)(charsPerLine * 1.5f * lineCount));

		// Example: 984 px / 10 px gives 98.4 characters per line; 600 px / 40 px gives 15 lines;
		// 98.4 × 1.5 × 15 ≈ 2214, capped by the text length. onCreateAnimator appends from this
		// count onward.
		setVisibleCharCount(charCount);

		termsText.setText(this.termsContent.substring(0, this.getVisibleCharCount()));
		return view;

	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// With no animation this returns null, and the remaining text is appended right away on enter.
		if (nextAnim != 0) {
			Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
			if (anim != null) {
				// The append is posted to the scroll view after the animation ends, and the
				// listener then removes itself, so it runs once per animator.
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								termsText.append(termsContent.subSequence(getVisibleCharCount(), termsContent.length()));
								scrollView.setVerticalScrollBarEnabled(true);
							}
						});
						animation.removeListener(this);
					}
				});
			}

			return anim;
		}

		// scrollView is null before decorateView has run; exit transitions append nothing.
		if (enter && scrollView != null) {
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					termsText.append(termsContent.subSequence(getVisibleCharCount(), termsContent.length()));
					scrollView.setVerticalScrollBarEnabled(true);
				}
			});
		}
		return null;
	}
	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.terms_fragment, container, false);
	}

	@Override
	public final void onResult(SignupStatus resultCode) {
		// Success leaves both buttons disabled; only failure re-enables them. The spinner uses
		// INVISIBLE here, so it keeps its layout space.
		switch (resultCode) {
			case STARTED:
				submitButton.setEnabled(false);
				spinner.setVisibility(View.VISIBLE);
				privacyButton.setEnabled(false);
				break;
			case FINISHED_SUCCESS:
				spinner.setVisibility(View.INVISIBLE);
				break;
			case FINISHED_FAILURE:
				submitButton.setEnabled(true);
				spinner.setVisibility(View.INVISIBLE);
				privacyButton.setEnabled(true);
				break;
		}
	}

}
