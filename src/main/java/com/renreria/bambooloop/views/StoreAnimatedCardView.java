/*
 * Image view for store detail cards that animates a black darkening overlay, a slide-in entrance
 * and a dip-and-return flip. Darkening lives in one float that setDarkening both stores and turns
 * into a color filter. ObjectAnimator drives that float through the darkening property, so each
 * darkening animation starts from the value held when it is built. The entrance and flip read the
 * card's laid-out position, size and rotation, so build them after layout.
 */
package com.renreria.bambooloop.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.sound.SoundPlayer;

import java.util.ArrayList;

public class StoreAnimatedCardView extends SmartImageView {

	/**
	 * Darkening from 0 for none to 1 for full black; kept in step with the color filter by
	 * setDarkening and reset by clearDarkening.
	 */
	private float imageDarkeningFilter = 0.0f;
	
	public StoreAnimatedCardView(Context context) {
		super(context);
		
	}

	public StoreAnimatedCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreAnimatedCardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Setter for the animated darkening property; the amount becomes the alpha byte of a black
	 * filter color, so 0.5 gives 127 << 24 = 0x7F000000.
	 */
	public void setDarkening(float amount){
		this.imageDarkeningFilter = amount;
		setColorFilter(((int)(imageDarkeningFilter * 255)) << 24);
	}
	
	public float getDarkening(){
		return imageDarkeningFilter;
	}
	
	/**
	 * Clamps the target to 0..1; the start value is read now, not when the animator starts.
	 */
	public Animator getDarkeningAnimation(float targetDarkening){
		if (targetDarkening < 0.0f) targetDarkening = 0.0f;
		else if (targetDarkening>1.0f) targetDarkening = 1.0f;
		return ObjectAnimator.ofFloat(this, "darkening", 
				imageDarkeningFilter,
				targetDarkening);
	}
	
	/**
	 * Darkens relative to the current value; 0.9 plus 0.2 clamps to 1.
	 */
	public Animator getAddDarkeningAnimation(float targetAdditionalDarkening){
		return getDarkeningAnimation(imageDarkeningFilter + targetAdditionalDarkening);
	}
	
	/**
	 * Slides the card from past the parent's right edge (1.1 parent widths) to its laid-out place
	 * and rotation while darkening it to targetDarkness.
	 */
	public AnimatorSet getEnterAnimation(float targetDarkness){
        float translationInX = ((View) getParent()).getWidth()*1.1f;

        int viewLocationOnScreen[] = new int[]{0, 0};
        this.getLocationOnScreen(viewLocationOnScreen);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // viewLocationOnScreen[1] - getY() is the parent's top on screen, so this start y puts the
        // card's bottom at the screen bottom; screen 1920, card 400, parent top 100 give 1420.
        float translationInY = displayMetrics.heightPixels - 
        		this.getHeight() -
        		(viewLocationOnScreen[1] - getY());

        ObjectAnimator enterXAnimation = ObjectAnimator.ofFloat(this, "x", translationInX, this.getX());
        ObjectAnimator enterYAnimation = ObjectAnimator.ofFloat(this, "y", translationInY, this.getY());

        ObjectAnimator enterRotationAnimation = ObjectAnimator.ofFloat(this, "rotation", 0, this.getRotation());
        // Visibility and sound come only when the set starts after its delay, so a card the caller
        // hid stays hidden until then.
        enterRotationAnimation.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(View.VISIBLE);
                
                SoundPlayer soundPlayer = (SoundPlayer) getContext().getSystemService("loop_app_sound_man");
                
                soundPlayer.play(R.raw.store_detail);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        
        Animator darkeningAnimation = getDarkeningAnimation(targetDarkness);

        AnimatorSet enterAnimationSet = new AnimatorSet();
        enterAnimationSet.playTogether(enterXAnimation, enterYAnimation, enterRotationAnimation, darkeningAnimation);
        enterAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        enterAnimationSet.setDuration(getResources().getInteger(R.integer.store_details_card_enter_animation_duration));
        enterAnimationSet.setStartDelay(getResources().getInteger(R.integer.store_details_card_enter_delay_animation_duration));
        
        return enterAnimationSet;
	}
	
	/**
	 * Dips the card down and back, brightening it and darkening the other listed cards by 0.2; the
	 * copy keeps the caller's list unchanged.
	 */
	public AnimatorSet getFlipAnimation(ArrayList<StoreAnimatedCardView> cards){
		ArrayList<StoreAnimatedCardView> otherCards = new ArrayList<StoreAnimatedCardView>(cards);
		
		otherCards.remove(this);
		
		float originalLocation = getY();
        // Room below the card, less half the extra height its rotated bounds add above and below;
        // parent 1000, y 500, height 300, rotated height 360 give 200 - 30 = 170.
        float bottomLimit = ((View) getParent()).getHeight() - 
        		(getY() + getHeight());
        bottomLimit -= ((float) calculateHeight() - getHeight()) / 2;
        
        // Dip is 20% of the card height, capped by that room.
        float newTargetLocation = getY() + Math.min(getHeight() * 0.2f, bottomLimit);
        
		ObjectAnimator newTargetLocationAnimator = 
				ObjectAnimator.ofFloat(this, "y", 
						originalLocation,
						newTargetLocation);
		newTargetLocationAnimator.setDuration(getResources().getInteger(R.integer.store_details_card_flip_animation_duration));
		newTargetLocationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				((SoundPlayer) getContext().getSystemService("loop_app_sound_man")).play(R.raw.store_detail);
				
				// Built when the dip starts, so it fades from the card's darkening at that moment.
				getDarkeningAnimation(0.0f)
				.setDuration(getResources().getInteger(R.integer.store_details_card_flip_animation_duration))
				.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {				
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		ObjectAnimator originalLocationAnimator = 
				ObjectAnimator.ofFloat(this, "y",
						newTargetLocation, originalLocation);
		originalLocationAnimator.setDuration(getResources().getInteger(R.integer.store_details_card_flip_animation_duration));
		originalLocationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// On the way back up this card is raised over its siblings, and the others'
				// animations are built here so each adds 0.2 to its current value.
				bringToFront();
				
				ArrayList<Animator> animators = new ArrayList<Animator>();
				
				for (StoreAnimatedCardView card: otherCards){
					animators.add(card.getAddDarkeningAnimation(0.2f));
				}
				
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(animators);
				animatorSet.setDuration(getResources().getInteger(R.integer.store_details_card_flip_animation_duration));
				animatorSet.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		AnimatorSet flipAnimationSet = new AnimatorSet();
		flipAnimationSet.playSequentially(newTargetLocationAnimator, originalLocationAnimator);
		flipAnimationSet.setStartDelay(getResources().getInteger(R.integer.store_details_card_flip_delay_animation_duration));
		
		return flipAnimationSet;
	}
	
	public void clearDarkening(){
		imageDarkeningFilter = 0.0f;
		clearColorFilter();
	}
	
    /**
     * Vertical extent of the rotated bounds: hypotenuse × sin(atan(h/w) + |rotation|), equal to h
     * cos θ + w sin θ; a 100×100 card gives 100 at 0° and about 141 at 45°.
     */
    public double calculateHeight(){
        double sideA = this.getHeight();
        double sideB = this.getWidth();

        double alpha = Math.atan(sideA / sideB);

        double absoluteRotationInRadians = Math.toRadians(Math.abs(this.getRotation()));

        double angle = alpha + absoluteRotationInRadians;

        double hypo = Math.sqrt(sideB * sideB + sideA * sideA);

        double newWidth = Math.sin(angle) * hypo;

         return newWidth;
    }
}
