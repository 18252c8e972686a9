/*
 * Shows the privacy statement in two steps. onCreateView sets only an estimated first page of text
 * and hides the scroll bar. onCreateAnimator appends the rest and enables the scroll bar, either
 * after the transition animation ends or at once when entering without an animation.
 */
package com.renreria.bambooloop.choosefriend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.views.StyleableTextView;

public class PrivacyFragment extends LoopFragment {
    /**
     * Fields shared between onCreateView and the later append in onCreateAnimator.
     */
    StyleableTextView privacyText;
    String privacyStatement;
    ScrollView scrollView;
    int visibleLength;

    @Override
    protected final int getLayoutResId() {
        return R.layout.privacy_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setLongClickable(true);

        ImageView backButton = (ImageView) view.findViewById(R.id.sign_up_header_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(214);
            }
        });

        privacyText = (StyleableTextView) view.findViewById(R.id.sign_up_privacy_text_view);
        scrollView = (ScrollView) view.findViewById(R.id.sign_up_privacy_scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        privacyStatement = getString(R.string.privacy_statement);
        // Capped at the text length so subSequence stays in range. For example, a 400-character
        // statement with a 900-character page estimate shows all 400 and later appends an empty
        // tail.
        visibleLength = Math.min(privacyStatement.length(), privacyText.getApproximateFirstPageLength(view.getContext(),
                R.id.dimen_sign_up_privacy_scroll_view_height, privacyText));
        privacyText.setText(privacyStatement.subSequence(0, visibleLength));
        return view;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = super.onCreateAnimator(transit, enter, nextAnim);
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The append is posted to the text view's message queue, so it runs after the
                    // end callback returns.
                    privacyText.post(new Runnable() {
                        @Override
                        public void run() {
                            privacyText.append(privacyStatement.subSequence(visibleLength,
                                    privacyStatement.length()));
                            scrollView.setVerticalScrollBarEnabled(true);
                        }
                    });
                    // Removed after the first end so a reused animator does not append the tail
                    // twice.
                    animator.removeListener(this);
                }
            });
        } else if (enter) {
            privacyText.append(privacyStatement.subSequence(visibleLength, privacyStatement.length()));
            scrollView.setVerticalScrollBarEnabled(true);
        }

        return animator;
    }
}
