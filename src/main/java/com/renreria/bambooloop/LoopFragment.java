/*
 * Base fragment whose layout root must implement YFractionAnimatable and which forwards its
 * animator lifecycle to an ActivityTransition callback. Animators are loaded from the nextAnim
 * resource, and the callback hears the start and end of enter or exit runs, along with the
 * activity and the fragment view. Messages are built by TransitionController and sent through the
 * hosting LoopHost's dispatcher; nothing is sent when the activity is not a LoopHost.
 */
package com.renreria.bambooloop;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.animation.transition.fragment.ActivityTransition;
import com.renreria.bambooloop.callbacks.YFractionAnimatable;

public abstract class LoopFragment extends Fragment {
	ActivityTransition animationCallback;
	public final LoopHost getLoopHost() {
		// Returns null when the fragment is detached or its activity does not implement LoopHost;
		// the send methods check for this.
		return getActivity() instanceof LoopHost ? (LoopHost) getActivity() : null;
	}

    public final void setAnimationCallback(ActivityTransition callback) {
        this.animationCallback = callback;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResId(), container, false);
		// Only the layout's top view is type-checked, and a layout that fails the check throws as
		// soon as the fragment creates its view.
		if(!(view instanceof YFractionAnimatable)) {
			throw new RuntimeException("LoopFragment views should implement Translatable");
		}

		return view;
	}

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    	// A nextAnim of 0 means there is no animation resource: null is returned, the fragment
    	// changes without animation, and no callback fires.
    	Animator animator = nextAnim == 0 ? null : AnimatorInflater.loadAnimator(getActivity(), nextAnim);
    	// Taken now: a leaving fragment may be detached from its activity before its animator ends,
    	// and the next transition may hand the fragment its own callback before then.
    	final Activity activity = getActivity();
    	final ActivityTransition animationCallback = this.animationCallback;
    	if(animationCallback != null && animator != null) {
    		if(enter) {
                animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						// getView() is read when the event fires, not when the animator is built.
						animationCallback.onEnterStart(activity, getView());
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animationCallback.onEnterEnd(activity, getView());
                        // Removing the listener at the end keeps the callback from hearing this
                        // animator again if it is started once more.
                        animation.removeListener(this);
                    }
				});
    		} else {
    			animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						animationCallback.onExitStart(activity, getView());
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animationCallback.onExitEnd(activity, getView());
                        animation.removeListener(this);
                    }
				});
    		}
    	}

    	return animator;
    }

	protected abstract int getLayoutResId();

    public final boolean sendMessage(int flag) {
        return sendMessage(flag, null);
    }

    public final boolean sendMessage(int flag, Object value) {
        // The message is built before the host check, so with no host it is dropped and false is
        // returned. A true result means the message reached the dispatcher, not that it was
        // handled.
        Message message = TransitionController.createTransitionMessage(flag, getActivity(), value);
        LoopHost host = getLoopHost();
        if(host != null) {
            host.getDispatcher().dispatchMessage(message);
            return true;
        }
        return false;
    }

    public final boolean sendActivityMessage(int eventFlag) {
        // Follows the same path as sendMessage, but builds a finish message carrying the event
        // flag, the same kind FullscreenActivity sends with 101 and 102.
        Message message = TransitionController.createFinishMessage(getActivity(), eventFlag);
        LoopHost host = getLoopHost();
        if(host != null) {
            host.getDispatcher().dispatchMessage(message);
            return true;
        }
        return false;
    }
}
