package com.renreria.bambooloop.signup.forms;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.renreria.bambooloop.R;

/**
 * Helper class to handle replacing fragments inside activity.
 *
 * When replacing a fragment:
 *
 * <ul>
 * <li>Get the current fragment, if any.</li>
 * <li>Pass the given state bundle to the current and the new fragment.</li>
 * <li>Replace the current fragment with a new instance of the next fragment.</li>
 * </ul>
 * 
 */
public final class FragmentNavigator {
    /**
     * Every transaction goes through this activity's FragmentManager into
     * sign_up_fragment_container.
     */
    private Activity activity;

    /**
     * Default constructor.
     *
     * @param activity : The activity
     */
    public FragmentNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Show the entry fragment.
     *
     * @param shouldRefresh Not used.
     * @param savedState    The saved state
     */
    public final void showEntry(boolean shouldRefresh, Bundle savedState) {
        // The entry screen gets no tag and no back-stack entry, so getCurrentFragment never
        // returns it.
        BaseSignUpFragment fragment = new EntryFragment();
        // Add the value which will state it is the first showing of this fragment.
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("firstShowing", true);
        fragment.setArguments(fragmentArgs);
        // shouldRefresh is not read.
        replaceFragment(fragment, false, false, null, savedState);
    }

    /**
     * Show the privacy statement fragment.
     *
     * @param savedState : The saved state
     */
    public final void showPrivacyStatement(Bundle savedState) {
        // Replace the current fragment with a new one.
        replaceFragment(new PrivacyStatementFragment(), true, savedState);
    }

    /**
     * Show the update password fragment.
     *
     * @param email      The email passed to the fragment.
     * @param savedState The sate to save.
     */
    public final void showUpdatePassword(final String email, Bundle savedState){
        // A capacity of one is enough for the single value, passed under the key "email".
        Bundle arguments = new Bundle(1);
        arguments.putString("email", email);
        UpdatePasswordFragment updatePasswordFragment = new UpdatePasswordFragment();
        updatePasswordFragment.setArguments(arguments);
        replaceFragment(updatePasswordFragment, true, savedState);
    }

    /**
     * Replaces the fragment with a default animation and adds it to the back stack.
     *
     * @param fragment   The fragment
     * @param isInit     Not used.
     * @param savedState The state
     * @return Always true.
     */
    private boolean replaceFragment(BaseSignUpFragment fragment, boolean isInit, Bundle savedState) {
        // isInit is ignored. These screens always animate, go on the back stack and use their
        // class name as tag.
        return replaceFragment(fragment, true, true, fragment.getFragmentName(), savedState);
    }

    /**
     * Replaces the fragment with the parameters.
     *
     * @param fragment         The fragment to replace with.
     * @param addToBackStack   If true add to the back stack.
     * @param addAnimationFlag If it has an animation.
     * @param addName          Tag of the fragment and name of the back stack entry.
     * @param savedState       State to be saved.
     * @return Always true.
     */
    private boolean replaceFragment(BaseSignUpFragment fragment, boolean addToBackStack, boolean addAnimationFlag, String addName, Bundle savedState) {
        BaseSignUpFragment curFragment;
        // Saving previous fragment state.
        curFragment = getCurrentFragment();
        if (curFragment != null) {
            // The outgoing fragment gets the bundle through onRestoreState, and only while it is
            // visible. The incoming one gets it through onSaveState before it is attached.
            restoreFragmentState(curFragment, savedState);
        }
        // Restoring current fragment state.
        saveFragmentState(fragment, savedState);
        // Replace the current fragment with the new one.
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        // The order is enter, exit, pop enter, pop exit, so going back slides the other way.
        if (addAnimationFlag) {
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left,
                    R.animator.slide_out_right);
        }
        // The tag must equal the back-stack name for getCurrentFragment's lookup to find this
        // fragment.
        fragmentTransaction.replace(R.id.sign_up_fragment_container, fragment, addName);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(addName);
        }
        // commit is asynchronous, so getCurrentFragment may still return the previous fragment
        // until the transaction runs.
        fragmentTransaction.commit();

        return true;
    }

    /**
     * Show the sign up with email fragment.
     *
     * @param savedState : The state
     */
    public final void showSignUpWithEmail(Bundle savedState) {
        // Replace the current fragment with a new one.
        replaceFragment(new SignUpWithEmailFragment(), true, savedState);
    }

    /**
     * Launch sign in fragment with animation, when previous fragment is saved in stack.
     *
     * @param savedState The saved state
     */

    public final void showSignIn(Bundle savedState) {
        // Replace the current fragment with a new one.
        replaceFragment(new SignInFragment(), true, savedState);
    }

    /**
     * Show the terms fragment.
     *
     * @param savedState The saved state.
     */
    public final void showTerms(Bundle savedState) {
        // Replace the current fragment with a new one.
        replaceFragment(new TermsFragment(), true, savedState);
    }

    /**
     * Show forgotten password fragment.
     *
     * @param savedState The saved state
     */
    public final void showForgottenPassword(Bundle savedState) {
        // Replace the current fragment with a new one.
        replaceFragment(new ForgottenPasswordFragment(), true, savedState);
    }

    /**
     * Pops the back stack, passing the state to the current and the previous fragment.
     *
     * @param savedState The state
     */
    public final void goBack(Bundle savedState) {
        BaseSignUpFragment curFragment = null;
        BaseSignUpFragment nextActiveFragment = null;
        curFragment = getCurrentFragment();
        // A null or invisible current fragment is skipped by restoreFragmentState.
        restoreFragmentState(curFragment, savedState);
        // Find the fragment below the current one on the back stack.
        if (activity.getFragmentManager().getBackStackEntryCount() > 1) {
            // The second entry from the top is the screen shown after the pop. With one entry or
            // none there is no such fragment, and null is passed on.
            String fragName = activity.getFragmentManager().getBackStackEntryAt(activity.getFragmentManager().getBackStackEntryCount() - 2)
                    .getName();
            nextActiveFragment = (BaseSignUpFragment) activity.getFragmentManager().findFragmentByTag(fragName);
        }

        saveFragmentState(nextActiveFragment, savedState);
        activity.getFragmentManager().popBackStack();
        // popBackStack is asynchronous; this runs the pop before returning.
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Gets the current 'active' fragment.
     *
     * @return the current fragment.
     */
    public final BaseSignUpFragment getCurrentFragment() {
        BaseSignUpFragment curFragment = null;

        // An empty back stack, as on the entry screen, gives null. The lookup relies on the entry
        // name matching the fragment tag.
        if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            String fragName = activity.getFragmentManager().getBackStackEntryAt(activity.getFragmentManager().getBackStackEntryCount() - 1)
                    .getName();
            curFragment = (BaseSignUpFragment) activity.getFragmentManager().findFragmentByTag(fragName);
        }
        return curFragment;
    }

    /**
     * Passes the state to {@link BaseSignUpFragment#onSaveState(Bundle)}.
     *
     * @param fragment   The fragment
     * @param savedState The state
     */
    private static void saveFragmentState(BaseSignUpFragment fragment, Bundle savedState) {
        if (fragment != null) {
            fragment.onSaveState(savedState);
        }
    }

    /**
     * Restore the fragment state.
     *
     * @param fragment   The fragment to restore.
     * @param savedState The state.
     */
    private static void restoreFragmentState(BaseSignUpFragment fragment, Bundle savedState) {
        // Hidden or not-yet-added fragments do not receive the state.
        if ((fragment != null) && fragment.isVisible()) {
            fragment.onRestoreState(savedState);
        }
    }
}
