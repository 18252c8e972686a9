package com.renreria.bambooloop.signup.forms;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Fragment of the privacy statement. During the animation of appearing, a part of the summary is showing. After the animation finished, other part
 * of the summary appears.
 */
public final class PrivacyStatementFragment extends LimitedTextFragment {
    // Member(s)
    TextView textView;
    String statement;
    ScrollView scrollView;

    @Override
    protected final View decorateView(View content) {
        textView = (TextView) content.findViewById(R.id.sign_up_privacy_text_view);
        scrollView = (ScrollView) content.findViewById(R.id.sign_up_privacy_scroll_view);
        // The scroll bar stays hidden while only part of the text is shown. The animation end
        // listener turns it back on.
        scrollView.setVerticalScrollBarEnabled(false);
        statement = getString(R.string.privacy_statement);
        // Measure number of lines to calculate visible characters number.
        Context context = content.getContext();
        AnimationFactory appResources = (AnimationFactory) context.getSystemService("loop_app_resources");
        int scrollHeight = appResources.getDimen(R.id.dimen_sign_up_privacy_scroll_view_height);
        int margin = appResources.getDimen(R.id.dimen_sign_up_container_left_margin);
        // The margin is applied on both sides: margin << 1 is margin * 2.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels - (margin << 1);
        Paint textViewPaint = new Paint();
        int lineHeight = textView.getLineHeight();
        textViewPaint.setTextSize(textView.getTextSize());
        // Estimate the average character width from a reference character set and scale the result by 1.5.
        float averageCharWidth = textViewPaint.measureText("abcdefghijklmnopqrstuvwxyz ") / 27f;
        // Example: a width of 1000 px, an average character width of 10 px, a height of 600 px and
        // lines of 30 px give 1000 / 10 * 1.5 * 20 = 3000 characters. The result is then truncated
        // to an int.
        int visibleCharCount = Math.min(statement.length(),
                (int) (screenWidth / averageCharWidth * 1.5f * ((float) scrollHeight / lineHeight)));
        // The subSequence below needs this count to be no larger than the statement length.
        this.setVisibleCharCount(visibleCharCount);
        // Show only a amont of text until the animation completes.
        textView.setText(statement.subSequence(0, this.getVisibleCharCount()));

        return super.decorateView(content);
    }

    /**
     * Overriding the 'onCreateAnimator' method to add 'onAnimationEnd' action for the animation at the current transition. The 'onAnimationEnd' is
     * handled by adding the remaining part of the text.
     */
    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = null;

        // In case no animation is present, 'animator' will stay null.
        if (nextAnim != 0) {
            // nextAnim is the animator resource set on the transaction, such as
            // FragmentNavigator's slide animations; 0 means none.
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);

            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Append the rest of the statement on the text view's thread.
                        textView.post(new Runnable() {

                            @Override
                            public final void run() {
                                textView.append(statement.subSequence(getVisibleCharCount(), statement.length()));
                                // Enabling the VerticalScrollBar(compensate for scrollView.setVerticalScrollBarEnabled(false) in decorateView.
                                scrollView.setVerticalScrollBarEnabled(true);
                            }
                        });
                        // Remove the listener as it was only responsible to append the rest of the statement.
                        animation.removeListener(this);
                    }
                });
            }
        }

        // A null result means no animator runs. The rest of the statement is then appended directly
        // when entering.
        if (animator == null && enter) {
            textView.post(new Runnable() {

                @Override
                public final void run() {
                    textView.append(statement.subSequence(getVisibleCharCount(), statement.length()));
                    scrollView.setVerticalScrollBarEnabled(true);
                }
            });
        }
        return animator;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.privacy_fragment, container, false);
    }
}
