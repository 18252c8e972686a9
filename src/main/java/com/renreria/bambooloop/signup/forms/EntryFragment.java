package com.renreria.bambooloop.signup.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.signup.animation.SignUpEntryAnimation;

/**
 * Fragment used as entry screen of the 'Sign Up' process.
 */
public class EntryFragment extends BaseSignUpFragment {
    // Member(s)
    static final String TAG = EntryFragment.class.getSimpleName();

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.entry_fragment, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        // A flag in the arguments tells whether this is the first showing of the fragment.
        final Bundle args = getArguments();
        // Missing arguments mean no animation. FragmentNavigator.showEntry sets the flag to true.
        boolean isFirstShowing = args != null ? args.getBoolean("firstShowing") : false;
        // Only do the animation if it is the first we show the fragment.
        if (isFirstShowing) {
            final SignUpEntryAnimation entryAnimation = new SignUpEntryAnimation();
            // Launch the animation just once for this fragment.
            entryAnimation.show(content, false);
            // Cleared in the arguments bundle, so a later onCreateView for this instance skips the
            // animation.
            args.putBoolean("firstShowing", false);
        }

        return content;
    }
}
