/*
 * Keeps one process-wide table that maps integer ids to transition objects, plays the one a
 * message names, and blocks a window's key and touch input while a transition runs. Callers build
 * messages with the static factories, and handleMessage acts on them by what value: 1 plays a
 * transition, 6 sets or clears the input block, and 34 queues a Runnable. Activity transitions
 * report to this controller through onTransitionIn and onTransitionOut. These switch the
 * performance mode, toggle the block through WindowCallbackWrapper, and, on the way out, run the
 * queued Runnables. Back navigation between fragments goes through playFragmentTransition, which
 * picks a transition by the class of the visible fragment.
 */
package com.renreria.bambooloop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Window;

import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.animation.transition.BaseTransition;
import com.renreria.bambooloop.animation.transition.BrowserReturnTransition;
import com.renreria.bambooloop.animation.transition.CancelSendAnimation;
import com.renreria.bambooloop.animation.transition.CardOverlay;
import com.renreria.bambooloop.animation.transition.ContactBrowserAnimation;
import com.renreria.bambooloop.animation.transition.DiscardCardTransition;
import com.renreria.bambooloop.animation.transition.FadeBrowserTransition;
import com.renreria.bambooloop.animation.transition.PhotoFadeTransition;
import com.renreria.bambooloop.animation.transition.ResourceTransition;
import com.renreria.bambooloop.animation.transition.SendCardTransition;
import com.renreria.bambooloop.animation.transition.StoreOpenTransition;
import com.renreria.bambooloop.animation.transition.StyleLibraryTransition2;
import com.renreria.bambooloop.animation.transition.WritingModeTransition;
import com.renreria.bambooloop.animation.transition.ZoomAndTiltTransition;
import com.renreria.bambooloop.animation.transition.ZoomCardReverseTransition;
import com.renreria.bambooloop.animation.transition.ZoomCardTransition;
import com.renreria.bambooloop.animation.transition.ZoomInOutTransition;
import com.renreria.bambooloop.animation.transition.ZoomSendToWriteAnimation;
import com.renreria.bambooloop.animation.transition.ZoomTiltReverseAnimation;
import com.renreria.bambooloop.animation.transition.ZoomTiltTransition;
import com.renreria.bambooloop.animation.transition.fragment.ActivityTransition;
import com.renreria.bambooloop.animation.transition.fragment.BackTransition;
import com.renreria.bambooloop.animation.transition.fragment.ConversationBrowserTransition;
import com.renreria.bambooloop.animation.transition.fragment.DelayedTransition;
import com.renreria.bambooloop.animation.transition.fragment.FragmentContainerTransition;
import com.renreria.bambooloop.animation.transition.fragment.FragmentReplaceTransition;
import com.renreria.bambooloop.animation.transition.fragment.ThumbnailTransition;
import com.renreria.bambooloop.animation.transition.fragment.ViewFlipperTransition;
import com.renreria.bambooloop.choosefriend.AccountFragment;
import com.renreria.bambooloop.choosefriend.AccountNameFragment;
import com.renreria.bambooloop.choosefriend.AccountPictureFragment;
import com.renreria.bambooloop.choosefriend.AccountTakePictureFragment;
import com.renreria.bambooloop.choosefriend.AddressDetailsFragment;
import com.renreria.bambooloop.choosefriend.ChooseAFriendAddressBookFragment;
import com.renreria.bambooloop.choosefriend.ChooseAFriendFacebookFragment;
import com.renreria.bambooloop.choosefriend.ChooseAFriendFragment;
import com.renreria.bambooloop.choosefriend.ChooseAFriendSourcesFragment;
import com.renreria.bambooloop.choosefriend.EnterEmailFragment;
import com.renreria.bambooloop.choosefriend.MoreViewFragment;
import com.renreria.bambooloop.choosefriend.PreferencesFragment;
import com.renreria.bambooloop.choosefriend.PrivacyFragment;
import com.renreria.bambooloop.choosefriend.StoreDetailsFragment;
import com.renreria.bambooloop.choosefriend.StoreGalleryFragment;
import com.renreria.bambooloop.choosefriend.StylusPromoFragment;
import com.renreria.bambooloop.choosefriend.TermsFragment;
import com.renreria.bambooloop.choosefriend.ToolFragment;
import com.renreria.bambooloop.dispatch.SubscriberHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Controller that keeps all transitions by id and plays them when a
 * message asks for one. Key and touch input of the activity's window
 * is blocked while a transition runs.
 */
public class TransitionController extends SubscriberHandler implements ActivityTransitionCallback {
    /**
     * Log tag, used for the warning about an unknown transition id.
     */
    private static String TAG = TransitionController.class.getSimpleName();
    
    /**
     * Transitions by id; most of them share the state kept in {@link CardOverlay}.
     */
    private SparseArray<BaseTransition> transitions;
    /**
     * Maps a fragment class to the transition that leaves it, keyed by exact runtime class. Only
     * playFragmentTransition reads it, and several classes share one transition object.
     */
    private HashMap<Class<? extends Fragment>, BaseTransition> fragmentTransitions;
    private CardOverlay sharedState;
    /**
     * This handler and the two below are shared listeners. Many fragment transitions in the
     * constructor point at the same instance, so a change to one affects every id that uses it.
     */
    private ActivityTransition enterHandler = new ActivityTransition(this, true);
    private ActivityTransition exitHandler = new ActivityTransition(this, false);
    /**
     * Declared as ActivityTransition but built as a ThumbnailTransition. Only the block registered
     * under ids 204, 206 and 212 uses it.
     */
    private ActivityTransition backHandler = new ThumbnailTransition(this, false);
    /**
     * Maps a requested id to the id whose transition handleMessage copies into slot 50. It is
     * filled with 13 to 42, 31 to 41 and 45 to 41.
     */
    private SparseIntArray transitionReplacements;

    /**
     * Builds a message that asks to play the transition with the given id.
     * @param transitionId
     * @param context
     * @return the {@link Message} to send to this handler
     */
    public static Message createTransitionMessage(int transitionId, Context context) {
        return createTransitionMessage(transitionId, context, null);
    }
    
    /**
     * @see #createTransitionMessage(int, Context)
     */
    public static Message createTransitionMessage(int transitionId, Context context, Object data) {
        // A what value of 1 routes the message to the play branch of handleMessage. arg1 carries
        // the transition id, and obj pairs the context with the optional payload.
        Message message = new Message();
        message.what = 1;
        message.arg1 = transitionId;
        // The context must be an Activity. handleMessage reads the pair back as Pair<Activity,
        // Object>, and assigning its first element to an Activity variable throws
        // ClassCastException otherwise.
        message.obj = new Pair<Context, Object>(context, data);
        return message;
    }

    /**
     * Builds a what=6 message. handleMessage blocks input when transitionId is 101 and clears the
     * block for any other value. It casts obj straight to Activity, so the context must be one.
     */
    public static Message createFinishMessage(Context context, int transitionId) {
        Message message = new Message();
        message.what = 6;
        message.arg1 = transitionId;
        message.obj = context;
        return message;
    }

    /**
     * Created on the first getInstance call and kept for the life of the process. The constructor
     * is private, so no other instance can be made.
     */
    private static TransitionController instance;
    /**
     * Runnables waiting for the running transition to end. The queue is created by the first
     * what=34 message and emptied in onTransitionOut in the order the runnables were added.
     */
    private Queue<Runnable> pendingRunnables;
    /**
     * Package-private accessor. The first call pays for building every transition in the
     * constructor.
     */
    final static TransitionController getInstance() {
        if (instance == null)
            instance = new TransitionController();
        return instance;
    }

    /**
     * Builds every transition once and registers it by id. The same object is often put under
     * several ids, so ids do not map one-to-one onto objects.
     */
    private TransitionController(){
        if (transitions == null)
            transitions = new SparseArray<BaseTransition>();
        
        sharedState = new CardOverlay();
        
        // Activity Transitions
        BaseTransition tran = new FadeBrowserTransition();
        // Registers this controller as the listener. It implements ActivityTransitionCallback,
        // whose onTransitionIn and onTransitionOut below set and clear the input block.
        tran.setListener(this);
        transitions.put(4, tran);
        
        // Zoom-In and Zoom-Out
        tran = new ZoomInOutTransition(sharedState);
        tran.setListener(this);
        transitions.put(5, tran);

        // Written with the full package name because the fragment package's
        // ConversationBrowserTransition is imported under the same simple name.
        tran = new com.renreria.bambooloop.animation.transition.ConversationBrowserTransition(sharedState);
        tran.setListener(this);
        transitions.put(3, tran);
        // One instance answers both id 3 and id 14.
        transitions.put(14, tran);

        // The same class is built twice with opposite flags, once for id 44 and once for id 43.
        tran = new CancelSendAnimation(sharedState, true);
        tran.setListener(this);
        transitions.put(44, tran);
        
        tran = new CancelSendAnimation(sharedState, false);
        tran.setListener(this);
        transitions.put(43, tran);
        
        tran = new DiscardCardTransition(sharedState);
        tran.setListener(this);
        transitions.put(33, tran);
        
        tran = new WritingModeTransition(sharedState);
        tran.setListener(this);
        transitions.put(11, tran);
        
        tran = new ZoomTiltTransition(sharedState);
        tran.setListener(this);
        transitions.put(13, tran);
        
        tran = new ZoomCardReverseTransition(sharedState);
        tran.setListener(this);
        transitions.put(32, tran);
        
        tran = new PhotoFadeTransition(sharedState);
        tran.setListener(this);
        transitions.put(12, tran);
        
        tran = new ZoomCardTransition(sharedState);
        tran.setListener(this);
        transitions.put(21, tran);
        
        tran = new SendCardTransition(sharedState);
        tran.setListener(this);
        transitions.put(31, tran);
        
        tran = new ZoomSendToWriteAnimation(sharedState);
        tran.setListener(this);
        transitions.put(41, tran);

        tran = new ZoomTiltReverseAnimation(sharedState);
        tran.setListener(this);
        transitions.put(42, tran);

        tran = new ZoomAndTiltTransition(sharedState);
        tran.setListener(this);
        transitions.put(45, tran);
        
        tran = new StyleLibraryTransition2(sharedState);
        tran.setListener(this);
        transitions.put(61, tran);
        
        // Unlike most entries, this one is built from a view id rather than from sharedState. Id
        // 64 below does the same for the fragment container.
        tran = new ResourceTransition(R.id.creation_mode_style_library);
        tran.setListener(this);
        transitions.put(62, tran);

        tran = new StoreOpenTransition(sharedState);
        tran.setListener(this);
        transitions.put(63, tran);

        tran = new ResourceTransition(R.id.activity_fragment_container);
        tran.setListener(this);
        transitions.put(64, tran);

        // Trace of a request for 13: handleMessage first finds 13's own transition, then stores
        // 42's transition under id 50, then plays 13's. Requests for 31 and 45 both store 41's
        // transition under id 50.
        transitionReplacements = new SparseIntArray();
        transitionReplacements.put(13, 42);
        transitionReplacements.put(31, 41);
        transitionReplacements.put(45, 41);
        
        // Fragment Transitions
        if (transitions == null)
            transitions = new SparseArray<BaseTransition>();
        // Created here, before the fragment blocks below fill it.
        if (fragmentTransitions == null)
            fragmentTransitions = new HashMap<Class<? extends Fragment>, BaseTransition>();

        // FRAGMENT_ENTER_MOREVIEW
        {
            // Enter blocks pass two slide pairs to setAnimations: the right-to-left pair, then its
            // reverse. Exit blocks below pass the same four animators with the pairs swapped.
            FragmentReplaceTransition<MoreViewFragment> fragment = new FragmentReplaceTransition<MoreViewFragment>(R.id.activity_fragment_container, MoreViewFragment.class);
            // MoreView enter and exit each use their own ConversationBrowserTransition listener
            // instead of the shared enter and exit handlers.
            fragment.setListener(new ConversationBrowserTransition(TransitionController.this, true, R.animator.slide_out_left));
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(201, fragment);
        }

        // FRAGMENT_EXIT_MOREVIEW
        {
            // A FragmentContainerTransition is stored through the BackTransition type, so both id
            // 202 and the MoreViewFragment lookup reach it. No animators are set on it.
            BackTransition<MoreViewFragment> fragment = new FragmentContainerTransition(R.id.activity_fragment_container);
            fragment.setListener(new ConversationBrowserTransition(TransitionController.this, false, R.animator.slide_in_left));
            transitions.put(202, fragment);
            fragmentTransitions.put(MoreViewFragment.class, fragment);
        }

        // FRAGMENT_ENTER_PROMO
        {
            FragmentReplaceTransition<StylusPromoFragment> fragment = new FragmentReplaceTransition<StylusPromoFragment>(R.id.activity_fragment_container, StylusPromoFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(203, fragment);
        }

        // FRAGMENT_ENTER_PREFERENCES
        {
            FragmentReplaceTransition<PreferencesFragment> fragment = new FragmentReplaceTransition<PreferencesFragment>(R.id.activity_fragment_container, PreferencesFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(205, fragment);
        }

        // FRAGMENT_ENTER_TOOLS
        {
            FragmentReplaceTransition<ToolFragment> fragment = new FragmentReplaceTransition<ToolFragment>(R.id.activity_fragment_container, ToolFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(211, fragment);
        }

        // FRAGMENT_EXIT_PROMO
        // FRAGMENT_EXIT_TOOLS
        // FRAGMENT_EXIT_PREFERENCES
        {
            // One object covers three exits back to MoreViewFragment: ids 204, 212 and 206, and
            // the promo, tool and preferences classes. It is the only block that uses backHandler.
            BackTransition<MoreViewFragment> fragment = new BackTransition<MoreViewFragment>(R.id.activity_fragment_container, MoreViewFragment.class);
            fragment.setListener(backHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(204, fragment);
            transitions.put(212, fragment);
            transitions.put(206, fragment);
            fragmentTransitions.put(StylusPromoFragment.class, fragment);
            fragmentTransitions.put(ToolFragment.class, fragment);
            fragmentTransitions.put(PreferencesFragment.class, fragment);
        }

        // FRAGMENT_ENTER_PRIVACY
        {
            FragmentReplaceTransition<PrivacyFragment> fragment = new FragmentReplaceTransition<PrivacyFragment>(R.id.activity_fragment_container, PrivacyFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(213, fragment);
        }

        // FRAGMENT_ENTER_TERMS
        {
            FragmentReplaceTransition<TermsFragment> fragment = new FragmentReplaceTransition<TermsFragment>(R.id.activity_fragment_container, TermsFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(215, fragment);
        }

        // FRAGMENT_EXIT_TERMS
        // FRAGMENT_EXIT_PRIVACY
        {
            // Privacy and terms both return to ToolFragment through one shared object under ids
            // 214 and 216.
            BackTransition<ToolFragment> fragment = new BackTransition<ToolFragment>(R.id.activity_fragment_container, ToolFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(214, fragment);
            transitions.put(216, fragment);
            fragmentTransitions.put(PrivacyFragment.class, fragment);
            fragmentTransitions.put(TermsFragment.class, fragment);
        }

        // FRAGMENT_ENTER_ACCOUNT
        {
            FragmentReplaceTransition<AccountFragment> fragment = new FragmentReplaceTransition<AccountFragment>(R.id.activity_fragment_container, AccountFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(207, fragment);
        }

        // FRAGMENT_EXIT_ACCOUNT
        {
            // Account returns to PreferencesFragment under id 208.
            BackTransition<PreferencesFragment> fragment = new BackTransition<PreferencesFragment>(R.id.activity_fragment_container, PreferencesFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(208, fragment);
            fragmentTransitions.put(AccountFragment.class, fragment);
        }

        // FRAGMENT_ENTER_ACCOUNT_PICTURE
        {
            FragmentReplaceTransition<AccountPictureFragment> fragment = new FragmentReplaceTransition<AccountPictureFragment>(R.id.activity_fragment_container, AccountPictureFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(209, fragment);
        }

        // FRAGMENT_ENTER_ACCOUNT_NAME
        {
            FragmentReplaceTransition<AccountNameFragment> fragment = new FragmentReplaceTransition<AccountNameFragment>(R.id.activity_fragment_container, AccountNameFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(221, fragment);
        }

        // FRAGMENT_EXIT_ACCOUNT_NAME
        // FRAGMENT_EXIT_ACCOUNT_PICTURE
        {
            // The picture and name screens both return to AccountFragment, under ids 210 and 222.
            BackTransition<AccountFragment> fragment = new BackTransition<AccountFragment>(R.id.activity_fragment_container, AccountFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(210, fragment);
            transitions.put(222, fragment);
            fragmentTransitions.put(AccountPictureFragment.class, fragment);
            fragmentTransitions.put(AccountNameFragment.class, fragment);
        }

        // FRAGMENT_ENTER_TAKE_PICTURE
        {
            FragmentReplaceTransition<AccountTakePictureFragment> fragment = new FragmentReplaceTransition<AccountTakePictureFragment>(R.id.activity_fragment_container, AccountTakePictureFragment.class);
            fragment.setListener(enterHandler);
            // The take-picture screen fades rather than slides: all four animator slots hold the
            // default fades. Its exit at id 218 does the same.
            fragment.setAnimations(R.animator.fade_in_default, R.animator.fade_out_default, R.animator.fade_in_default, R.animator.fade_out_default);
            transitions.put(217, fragment);
        }

        // FRAGMENT_EXIT_TAKE_PICTURE
        {
            BackTransition<AccountPictureFragment> fragment = new BackTransition<AccountPictureFragment>(R.id.activity_fragment_container, AccountPictureFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.fade_in_default, R.animator.fade_out_default, R.animator.fade_in_default, R.animator.fade_out_default);
            transitions.put(218, fragment);
            fragmentTransitions.put(AccountTakePictureFragment.class, fragment);
        }

        // FRAGMENT_ENTER_CHOOSE_A_FRIEND
        {
            FragmentReplaceTransition<ChooseAFriendFragment> fragment = new FragmentReplaceTransition<ChooseAFriendFragment>(R.id.activity_fragment_container, ChooseAFriendFragment.class);
            // Uses vertical slides, and the same object answers ids 219 and 235.
            fragment.setListener(new ConversationBrowserTransition(TransitionController.this, true, R.animator.slide_out_down));
            fragment.setAnimations(R.animator.slide_in_up, R.animator.slide_out_down, R.animator.slide_in_down, R.animator.slide_out_up);
            transitions.put(219, fragment);
            transitions.put(235, fragment);
        }

        // FRAGMENT_EXIT_CHOOSE_A_FRIEND
        {
            // No target class is given, and ChooseAFriendFragment is never put into
            // fragmentTransitions. So playFragmentTransition returns false while that fragment is
            // visible, and this exit is reached only through id 220.
            BackTransition<LoopFragment> fragment = new BackTransition<LoopFragment>(R.id.activity_fragment_container, null);
            fragment.setListener(new ConversationBrowserTransition(TransitionController.this, false, R.animator.slide_in_down));
            transitions.put(220, fragment);
        }

        // FRAGMENT_ENTER_SOURCE_SELECTION
        {
            FragmentReplaceTransition<ChooseAFriendSourcesFragment> fragment = new FragmentReplaceTransition<ChooseAFriendSourcesFragment>(R.id.activity_fragment_container, ChooseAFriendSourcesFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(223, fragment);
        }

        // FRAGMENT_EXIT_SOURCE_SELECTION
        {
            // Source selection returns to ChooseAFriendFragment under id 224.
            BackTransition<ChooseAFriendFragment> fragment = new BackTransition<ChooseAFriendFragment>(R.id.activity_fragment_container, ChooseAFriendFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(224, fragment);
            fragmentTransitions.put(ChooseAFriendSourcesFragment.class, fragment);
        }

        // FRAGMENT_ENTER_ENTER_EMAIL
        {
            FragmentReplaceTransition<EnterEmailFragment> fragment = new FragmentReplaceTransition<EnterEmailFragment>(R.id.activity_fragment_container, EnterEmailFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(225, fragment);
        }

        // FRAGMENT_EXIT_ENTER_EMAIL
        // FRAGMENT_EXIT_ADDRESS_BOOK
        // FRAGMENT_EXIT_FACEBOOK
        {
            // The email, address book and Facebook screens share this return to
            // ChooseAFriendSourcesFragment under ids 226, 228 and 230.
            BackTransition<ChooseAFriendSourcesFragment> fragment = new BackTransition<ChooseAFriendSourcesFragment>(R.id.activity_fragment_container, ChooseAFriendSourcesFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(226, fragment);
            transitions.put(228, fragment);
            transitions.put(230, fragment);
            fragmentTransitions.put(EnterEmailFragment.class, fragment);
            fragmentTransitions.put(ChooseAFriendAddressBookFragment.class, fragment);
            fragmentTransitions.put(ChooseAFriendFacebookFragment.class, fragment);
        }

        // FRAGMENT_ENTER_ADDRESS_BOOK
        {
            FragmentReplaceTransition<ChooseAFriendAddressBookFragment> fragment = new FragmentReplaceTransition<ChooseAFriendAddressBookFragment>(R.id.activity_fragment_container, ChooseAFriendAddressBookFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(227, fragment);
        }

        // FRAGMENT_ENTER_FACEBOOK
        {
            FragmentReplaceTransition<ChooseAFriendFacebookFragment> fragment = new FragmentReplaceTransition<ChooseAFriendFacebookFragment>(R.id.activity_fragment_container, ChooseAFriendFacebookFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(229, fragment);
        }

        // FRAGMENT_ENTER_ADDRESS_ENTRY
        {
            FragmentReplaceTransition<AddressDetailsFragment> fragment = new FragmentReplaceTransition<AddressDetailsFragment>(R.id.activity_fragment_container, AddressDetailsFragment.class);
            fragment.setListener(enterHandler);
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(231, fragment);
        }

        // FRAGMENT_EXIT_ADDRESS_ENTRY
        {
            BackTransition<ChooseAFriendAddressBookFragment> fragment = new BackTransition<ChooseAFriendAddressBookFragment>(R.id.activity_fragment_container, ChooseAFriendAddressBookFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(232, fragment);
            fragmentTransitions.put(AddressDetailsFragment.class, fragment);
        }

        // FRAGMENT_EXIT_VIEW_FLIPPER
        {
            // Built with two extra true flags, and only the second animator slot is set. Ids 233
            // and 234 differ only in their listener.
            BackTransition<LoopFragment> fragment = new BackTransition<LoopFragment>(R.id.activity_fragment_container, null, true, true);
            fragment.setListener(new ViewFlipperTransition(TransitionController.this));
            fragment.setAnimations(0, R.animator.slide_out_up, 0, 0);
            transitions.put(233, fragment);
        }

        // FRAGMENT_EXIT_SLIDE_DOWN
        {
            BackTransition<LoopFragment> fragment = new BackTransition<LoopFragment>(R.id.activity_fragment_container, null, true, true);
            fragment.setListener(new ConversationBrowserTransition(TransitionController.this, false, R.animator.slide_in_down));
            fragment.setAnimations(0, R.animator.slide_out_up, 0, 0);
            transitions.put(234, fragment);
        }

        // FRAGMENT_ENTER_STORE_DETAILS
        {
            // Store fragments go into store_fragment_container rather than the activity container.
            // This entry uses a DelayedTransition listener.
            FragmentReplaceTransition<StoreDetailsFragment> fragment = new FragmentReplaceTransition<StoreDetailsFragment>(R.id.store_fragment_container, StoreDetailsFragment.class);
            fragment.setListener(new DelayedTransition(TransitionController.this, true));
            fragment.setAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            transitions.put(301, fragment);
        }

        // FRAGMENT_EXIT_STORE_DETAILS
        {
            // Returns to StoreGalleryFragment under id 302 and is looked up for
            // StoreDetailsFragment.
            BackTransition<StoreGalleryFragment> fragment = new BackTransition<StoreGalleryFragment>(R.id.store_fragment_container, StoreGalleryFragment.class);
            fragment.setListener(exitHandler);
            fragment.setAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_in_right, R.animator.slide_out_left);
            transitions.put(302, fragment);
            fragmentTransitions.put(StoreDetailsFragment.class, fragment);
        }

        // FRAGMENT_ENTER_STORE_DETAILS_NO_BACK
        {
            FragmentReplaceTransition<StoreDetailsFragment> fragment = new FragmentReplaceTransition<StoreDetailsFragment>(R.id.store_fragment_container, StoreDetailsFragment.class);
            // Ids 303 and 304 swap store screens without a back-stack entry, and set neither a
            // listener nor animators.
            fragment.setAddToBackStack(false);
            transitions.put(303, fragment);
        }

        // FRAGMENT_ENTER_STORE_GALLERY_NO_BACK
        {
            FragmentReplaceTransition<StoreGalleryFragment> fragment = new FragmentReplaceTransition<StoreGalleryFragment>(R.id.store_fragment_container, StoreGalleryFragment.class);
            fragment.setAddToBackStack(false);
            transitions.put(304, fragment);
        }

        // FRAGMENT_EXIT_STORE_GALLERY_NO_BACK
        {
            // Id 305 is a back transition with no listener and no animators set.
            BackTransition<StoreGalleryFragment> fragment = new BackTransition<StoreGalleryFragment>(R.id.store_fragment_container, StoreGalleryFragment.class);
            transitions.put(305, fragment);
        }
    }
    
    /*
     * Handle the incoming transition messages.
     */
    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch (msg.what) {
        // play the transition with the id in arg1
        case 1:{
            @SuppressWarnings("unchecked")
            Pair<Activity, Object> p = (Pair<Activity, Object>) msg.obj;
            int id = msg.arg1;
            Activity activity = p.first;
            Object data = p.second;
            // The sparse array returns null for an id that was never registered. That sends the
            // request on to the fixed-id branches below.
            BaseTransition animation = transitions.get(id);
            if (animation != null) {
                // Temporarily use different transitions
                int replaceId = transitionReplacements.get(id, -1);
                if (replaceId != -1)
                    transitions.put(50, transitions.get(replaceId));
                
                // Plays the transition fetched before the slot-50 update, with the payload the
                // caller put into the pair. A null payload is passed on as is.
                animation.play(activity, data);
                
                // Slot 50 is cleared only when id 50 itself was requested. Otherwise the entry
                // stored above stays until it is overwritten or id 50 is played.
                if (id == 50)
                    transitions.remove(50);
            }
            
            else if (id == 51) {
                // Ids 51 and 52 are never stored in the table. Each request builds a new animation
                // and registers this controller as its listener.
                animation = new ContactBrowserAnimation();
                animation.setListener(this);
                animation.play(activity, data);
            }
            else if (id == 52) {
                animation = new BrowserReturnTransition();
                animation.setListener(this);
                animation.play(activity, data);
            }
            else
                Log.w(TAG, "MISSING TRANSITION for id " + id);
        }
        break;
        
        case 6: {
            // Set or remove the input block
            boolean getNextBackstack = msg.arg1 == 101;
            Activity activity = (Activity) msg.obj;
            // A null obj is tolerated because setWindowFlags returns early on null.
            setWindowFlags(activity, getNextBackstack);
            break;
        }

        // queue a runnable to run when the current transition ends
        case 34:
            // Anything in obj that is not a Runnable is dropped without notice.
            Object o = msg.obj;
            if (o instanceof Runnable) {
                Runnable runnable = (Runnable) o;
                if (pendingRunnables == null)
                    pendingRunnables = new LinkedList<Runnable>();

                // Queued runnables run only on the next onTransitionOut call. If no transition
                // ends, they stay queued.
                pendingRunnables.add(runnable);
            }
            break;
        }
    }

    /**
     * Has an effect only when the window's callback is a WindowCallbackWrapper; otherwise input is
     * left untouched. Key and touch are always set to the same value.
     */
    private static final void setWindowFlags(Activity activity, boolean blockNextTransition) {
        if (activity == null)
            return;
        
        Window.Callback callback = activity.getWindow().getCallback();
        if (callback instanceof WindowCallbackWrapper) {
            ((WindowCallbackWrapper) activity.getWindow().getCallback()).setKeyBlocked(blockNextTransition);
            ((WindowCallbackWrapper) activity.getWindow().getCallback()).setTouchBlocked(blockNextTransition);
        }
    }
    
    /**
     * Asks the context for a service under the app's own name and casts the result. The cast fails
     * if the context returns something other than a PerformanceManager.
     */
    private static final PerformanceManager getPerformanceManager(Context context) {
        return (PerformanceManager) context.getSystemService("com.renreria.bambooloop.PerformanceManager");
    }

    @Override
    public final void onTransitionIn(Activity activity) {
        // Switches to the animation mode and blocks input for as long as the transition runs.
        PerformanceManager mgr = getPerformanceManager(activity);
        mgr.setMode(PerformanceMode.ANIMATION);
        setWindowFlags(activity, true);
    }

    @Override
    public final void onTransitionOut(Activity activity) {
        PerformanceManager mgr = getPerformanceManager(activity);
        // Restores the normal mode and unblocks input before draining the queue, so the runnables
        // run with the window already unblocked.
        mgr.setMode(PerformanceMode.NOTMAL);
        setWindowFlags(activity, false);
        if (pendingRunnables != null) {
            // Drains in first-in, first-out order. The loop runs until the queue is empty, so
            // anything added to it during the loop also runs here.
            while (!pendingRunnables.isEmpty()) {
                Runnable runnable = pendingRunnables.poll();
                runnable.run();
            }
        }
    }

    /**
     * Plays the exit transition registered for the exact class of the fragment in
     * activity_fragment_container; subclasses do not match. Returns false when the container is
     * empty or the class has no entry, leaving the caller to handle that case.
     */
    public final boolean playFragmentTransition(final Activity activity) {
        Fragment f = activity.getFragmentManager().findFragmentById(R.id.activity_fragment_container);
        if (f != null) {
            BaseTransition transition = fragmentTransitions.get(f.getClass());
            if (transition != null) {
                // Fragment transitions are played with null data.
                transition.play(activity, null);
                return true;
            }
        }
        return false;
    }
}
