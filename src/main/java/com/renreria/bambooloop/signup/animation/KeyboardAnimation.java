/*
 * Slides a sign-up form's input container, and the explanation text when present, up by the gap
 * between the heading and the input, fades the heading, and fades out then hides the other
 * collectable views; hide reverses each step. animateKeyboard finds the tagged views and caches
 * them, together with that gap and the fade list, which collectFadeViews builds by walking the
 * view tree. Each move is relative to the current translation, so show and hide calls need to
 * alternate.
 */
package com.renreria.bambooloop.signup.animation;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Handle the animation for the keyboard animation
 */
public final class KeyboardAnimation implements ViewAnimation
{
	/**
	 * The sign of the direction drives every choice below: positive fades out and moves up,
	 * negative fades in and moves back down.
	 */
	private static int HIDE_DIRECTION = -1;
	private static int SHOW_DIRECTION = 1;

	private View headingView;
	private View inputContainer;
	private View explanationText;
	private int headingOffset;
	/**
	 * Views to fade, rebuilt by collectFadeViews; a group stands in for its children when all of
	 * them qualified.
	 */
	private List<View> fadingViews;

	public KeyboardAnimation() {
		fadingViews = new ArrayList<View>();
	}

	/**
	 * Move the input up and fade out the other views
	 */
	@Override
	public void show(final View view, boolean animateViewSwitch) {
		animateKeyboard(view, SHOW_DIRECTION, animateViewSwitch);
	}

	@Override
	public void hide(final View view, boolean animateViewSwitch) {
		animateKeyboard(view, HIDE_DIRECTION, true);		
	}

	private void animateKeyboard(View view, final int direction, boolean animateViewSwitch) {

		// Without a view switch, or before the first lookup, the tagged views, offset and fade
		// list are read again from the given view; otherwise the cached ones are reused.
		if(!animateViewSwitch || headingView == null || inputContainer == null)
		{
			headingView = view.findViewWithTag(view.getContext().getString(R.string.tag_sign_up_heading));
			inputContainer = view.findViewWithTag(view.getContext().getString(R.string.tag_input_container));
            explanationText = view.findViewWithTag(view.getContext().getString(R.string.tag_explanation_form_text));
			if (headingView == null || inputContainer == null)
				return;
			// Distance the input travels; e.g. heading top 120 and input top 300 give 180, so show
			// moves the input by -180 and hide by +180.
			headingOffset = Math.abs(headingView.getTop() - inputContainer.getTop());
			fadingViews.clear();
			collectFadeViews(view, direction > 0 ? 0f : 1f);
		}
		
		if (headingView == null || view.getContext() == null)
			return;

		AnimationFactory loopAppResources = (AnimationFactory) view.getContext()
				.getSystemService("loop_app_resources");
		Interpolator easeAnim = loopAppResources.getInterpolator(R.id.inter_pretty_ease_out);
        int animationDuration = view.getContext().getResources().getInteger(R.integer.sign_up_keyboard_animation_length);

        // Cloned so that setting the target and interpolator changes only the copy, not the
        // animator the factory returned.
        Animator headingAnimator = loopAppResources.getAnimator(direction > 0 ? R.animator.fade_out_default : R.animator.fade_in_default).clone();
		headingAnimator.setTarget(headingView);
		headingAnimator.setInterpolator(easeAnim);
		headingAnimator.start();
        inputContainer.animate().translationYBy(-direction * headingOffset).setInterpolator(easeAnim).setDuration(animationDuration).start();
        if (explanationText != null) {
            explanationText.animate().translationYBy(-direction * headingOffset).setInterpolator(easeAnim).setDuration(animationDuration).start();
        }
		// Without a view switch the fading views are only gathered again; their alpha is left as
		// it is.
		if(!animateViewSwitch)
		{
			fadingViews.clear();
			collectFadeViews(view, direction > 0 ? 0f : 1f);
		}
		else {
			for (final View fadingView : fadingViews) {
				final float endValue = direction > 0 ? 0f : 1f;
				// Views hidden by an earlier fade-out are GONE and would not draw, so they are
				// shown before their alpha rises.
				if (direction < 0) fadingView.setVisibility(View.VISIBLE);
				fadingView.animate().alpha(endValue).setDuration(animationDuration).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
                        // Faded-out views become GONE and stop taking layout space. On fade-in
                        // they are made VISIBLE before the fade starts.
                        fadingView.setVisibility(direction > 0 ? View.GONE : View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				}).setInterpolator(easeAnim).start();
			}
		}
	}

	/**
	 * Collects the views to fade; returns whether every child of the given group was collected.
	 */
	private boolean collectFadeViews(View view, float endValue) {
		boolean fadeAlone = true;
        final Context context = view.getContext();
		// Leaf views with one of these tags are never faded; untagged leaves always are.
		final HashSet<String> keepVisibleTags = new HashSet<String>() {{
			add(context.getString(R.string.tag_back_button));
			add(context.getString(R.string.tag_input_container));
			add(context.getString(R.string.tag_input_view));
			add(context.getString(R.string.tag_horizontal_divider));
			add(context.getString(R.string.tag_loading_spinner));
			add(context.getString(R.string.tag_sign_up_heading));
            add(context.getString(R.string.tag_explanation_form_text));
		}};

		// The view must be a ViewGroup, or this cast throws.
		ViewGroup parent = (ViewGroup) view;
			
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			
			// A group is judged only by its descendants, never by its own tag.
			if (child instanceof ViewGroup)
			{
				int firstAdded = fadingViews.size();
				boolean collectChildren = collectFadeViews(child, endValue);
				
				if(collectChildren)
				{
					fadeAlone = fadeAlone && true;
					// Every child of this group qualified, so its separate entries are replaced by
					// the group itself and it fades as one view.
					fadingViews.subList(firstAdded, fadingViews.size()).clear();
					fadingViews.add(child);
					continue;
				}
			}
			else
			{
				if(child == null)
				{
					continue;
				}
				if(child.getTag() == null || (!keepVisibleTags.contains(child.getTag()) && !(child instanceof ViewGroup)))
				{
					fadingViews.add(child);
					fadeAlone = fadeAlone && true;
					continue;
				}
			}
			// Reached by a kept leaf or a group with a kept descendant; the parent then keeps its
			// own children listed separately.
			fadeAlone = false;
		}
		return fadeAlone;
	}
}
