/*
 * Places three card images and the heading, subtitle and two buttons, then plays a five-phase
 * sequence: card1 slides in; card2 slides in while card1 shifts and darkens; card3 slides in while
 * card1 and card2 move down and card2 darkens; all three cards move to their final spots; then the
 * text and buttons slide in from the right. Every position comes from a screen fraction in
 * resources, turned into a top-left coordinate by fractionToX and fractionToY, which subtract half
 * the card size. show fills all fields before building the animators, and the sequence starts
 * through view.post; hide does nothing.
 */
package com.renreria.bambooloop.signup.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Show animated cards
 */
public final class SignUpEntryAnimation implements ViewAnimation {
    /**
     * Positions are pixel view x/y values for a card's top-left corner; rotations are degrees.
     */
    private ImageView card1;
    private int card1Width;
    private int card1Height;
    private int card1InitialRotation;
    private int card1CenterRotation;
    private int card1FinalRotation;
    private int card1Fix1X;
    private int card1Fix1Y;
    private int card1Fix1Rotation;
    private int card1CenterX;
    private int card1CenterY;
    private int card1FinalY;

    private int card1InitialX;
    private int card1InitialY;
    private int card1Fix2Y;

    private ImageView card2;
    private int card2Width;
    private int card2Height;
    private int card2InitialX;
    private int card2InitialY;
    private int card2InitialRotation;
    private int card2CenterX;
    private int card2CenterY;
    private int card2FinalX;
    private int card2FinalY;
    private int card2FinalRotation;
    private int card2CenterRotation;
    private int card2Fix2Y;

    private ImageView card3;
    private int card3Width;
    private int card3Height;
    private int card3InitialX;
    private int card3InitialY;
    private int card3CenterX;
    private int card3CenterY;
    private int card3InitialRotation;
    private int card3CenterRotation;
    private int card3FinalX;
    private int card3FinalY;
    private int card3FinalRotation;

    /**
     * Display size in pixels, the base for all fraction-to-position conversions.
     */
    private int screenHeight;
    private int screenWidth;

    private Interpolator interpolator;

    private View heading;
    private View subtitle;
    private View fbButton;
    private View emailButton;

    private AnimationFactory resources;

    private Context context;

    // used by readFraction to get floats from resources:
    private TypedValue value = new TypedValue();

    /**
     * Reads the raw resource as a float without resolving references, so the resource must be
     * stored as a float; the shared TypedValue is refilled on each call.
     */
    private float readFraction(int id) {
        context.getResources().getValue(id, value, false);
        return value.getFloat();
    }

    /**
     * Chooses the fallback size in cardWidth and cardHeight.
     */
    private boolean tablet;

    /**
     * Width used for cards; falls back to a default when the view has no size yet.
     */
    private int cardWidth(ImageView card) {
        // A view that has not been laid out reports 0, so tablets fall back to a size from the
        // factory and phones to the drawable's intrinsic width.
        return tablet
                ? (card.getWidth() != 0 ? card.getWidth() : resources.getDimen(R.id.dimen_entry_anim_card_width))
                : (card.getWidth() != 0 ? card.getWidth() : card.getDrawable().getIntrinsicWidth());
    }

    /** @see #cardWidth(android.widget.ImageView) */
    private int cardHeight(ImageView card) {
        return tablet
                ? (card.getHeight() != 0 ? card.getHeight() : resources.getDimen(R.id.dimen_entry_anim_card_height))
                : (card.getHeight() != 0 ? card.getHeight() : card.getDrawable().getIntrinsicHeight());
    }

	/**
	 * Show the animated cards
	 */
	@Override
	public void show(final View view, boolean animated) {
        // get views
        card1 = (ImageView) view.findViewById(R.id.sign_up_entry_card_1);
        card2 = (ImageView) view.findViewById(R.id.sign_up_entry_card_2);
        card3 = (ImageView) view.findViewById(R.id.sign_up_entry_card_3);

        heading = view.findViewWithTag(view.getContext().getString(R.string.tag_sign_up_heading));
        subtitle = view.findViewById(R.id.sign_up_entry_subtitle);
        fbButton = view.findViewById(R.id.fb_sign_up_button);
        emailButton = view.findViewById(R.id.email_sign_up_button);

        // save to fields for later usage:
        final DisplayMetrics displayMetrics = card1.getContext().getResources().getDisplayMetrics();
        // Saved before any fractionToX or fractionToY call, since both read these fields.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        context = card1.getContext();

        AnimationFactory factory = (AnimationFactory) view.getContext().getSystemService("loop_app_resources");
        interpolator = factory.getInterpolator(R.id.inter_pretty_ease_out);

        // load resources
        tablet = context.getResources().getBoolean(R.bool.isTablet);
        resources = (AnimationFactory) context.getSystemService("loop_app_resources");

        // load dimensions
        card1Width = cardWidth(card1);
        card1Height = cardHeight(card1);
        // Initial and center rotation are equal, so card1's slide-in does not visibly turn it.
        card1InitialRotation = 5;
        card1CenterRotation = 5;
        card1InitialX = fractionToX(readFraction(R.dimen.sign_up_entry_card_1_initial_x_fraction), card1Width);
        card1InitialY = fractionToY(readFraction(R.dimen.sign_up_entry_card_1_initial_y_fraction), card1Height);
        card1CenterX = fractionToX(readFraction(R.dimen.sign_up_entry_card_1_center_x_fraction), card1Width);
        card1CenterY = fractionToY(readFraction(R.dimen.sign_up_entry_card_1_center_y_fraction), card1Height);
        card1FinalY = fractionToY(readFraction(R.dimen.sign_up_entry_card_1_final_y_fraction), card1Height);
        int card1FinalX = fractionToX(readFraction(R.dimen.sign_up_entry_card_1_final_x_fraction), card1Width);
        card1FinalRotation = 55;

        card2Width = cardWidth(card2);
        card2Height = cardHeight(card2);
        card2InitialX = fractionToX(readFraction(R.dimen.sign_up_entry_card_2_initial_x_fraction), card2Width);
        card2InitialY = fractionToY(readFraction(R.dimen.sign_up_entry_card_2_initial_y_fraction), card2Height);
        card2InitialRotation = -11;
        card2CenterRotation = -6;
        card2FinalX = fractionToX(readFraction(R.dimen.sign_up_entry_card_2_final_x_fraction), card2Width);
        card2FinalY = fractionToY(readFraction(R.dimen.sign_up_entry_card_2_final_y_fraction), card2Height);
        card2FinalRotation = 54;

        card1Fix1X = fractionToX(readFraction(R.dimen.sign_up_entry_card_1_fix1_x_fraction), card1Width);
        card1Fix1Y = fractionToY(readFraction(R.dimen.sign_up_entry_card_1_fix1_y_fraction), card1Height);
        card1Fix2Y = fractionToY(readFraction(R.dimen.sign_up_entry_card_1_fix2_y_fraction), card1Height);
        card1Fix1Rotation = 8;

        card3Width = cardWidth(card3);
        card3Height = cardHeight(card3);
        card3InitialX = fractionToX(readFraction(R.dimen.sign_up_entry_card_3_initial_x_fraction), card3Width);
        card3InitialY = fractionToY(readFraction(R.dimen.sign_up_entry_card_3_initial_y_fraction), card3Height);
        card3CenterX = fractionToX(readFraction(R.dimen.sign_up_entry_card_3_center_x_fraction), card3Width);
        card3CenterY = fractionToY(readFraction(R.dimen.sign_up_entry_card_3_center_y_fraction), card3Height);
        card3InitialRotation = 2;
        card3CenterRotation = -6;
        card3FinalX = fractionToX(readFraction(R.dimen.sign_up_entry_card_3_final_x_fraction), card3Width);
        card3FinalY = fractionToY(readFraction(R.dimen.sign_up_entry_card_3_final_y_fraction), card3Height);
        card3FinalRotation = 62;

        // init attributes of the card1
        card1.setX(card1InitialX);
        card1.setY(card1InitialY);
        card1.setRotation(card1InitialRotation);
        card1.setVisibility(View.VISIBLE);
        // Removes any black filter left by an earlier run, since later steps darken card1 and
        // card2; the drawables must be BitmapDrawables for the casts below, and filtering with
        // anti-aliasing smooths the rotated bitmap edges.
        card1.clearColorFilter();
        ((ViewGroup.MarginLayoutParams) card1.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams) card1.getLayoutParams()).topMargin = 0;
        ((BitmapDrawable) card1.getDrawable()).setFilterBitmap(true);
        ((BitmapDrawable) card1.getDrawable()).setAntiAlias(true);

        // init attributes of the card2
        card2.setX(card2InitialX);
        card2.setY(card2InitialY);
        ((ViewGroup.MarginLayoutParams) card2.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams) card2.getLayoutParams()).topMargin = 0;
        card2.setRotation(card2InitialRotation);
        card2.setVisibility(View.VISIBLE);

        card2CenterX = fractionToX(readFraction(R.dimen.sign_up_entry_card_2_center_x_fraction), card2Width);
        card2CenterY = fractionToY(readFraction(R.dimen.sign_up_entry_card_2_center_y_fraction), card2Height);
        card2Fix2Y = fractionToY(readFraction(R.dimen.sign_up_entry_card_2_fix2_y_fraction), card2Height);

        card2.clearColorFilter();
        ((BitmapDrawable) card2.getDrawable()).setFilterBitmap(true);
        ((BitmapDrawable) card2.getDrawable()).setAntiAlias(true);

        // init attributes of the card3
        card3.setX(card3InitialX);
        card3.setY(card3InitialY);
        // card3 starts at its center rotation (-6) and turns to its initial rotation (2) while it
        // slides in.
        card3.setRotation(card3CenterRotation);
        card3.setVisibility(View.VISIBLE);
        card3.clearColorFilter();
        ((ViewGroup.MarginLayoutParams) card3.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams) card3.getLayoutParams()).topMargin = 0;
        ((BitmapDrawable) card3.getDrawable()).setFilterBitmap(true);
        ((BitmapDrawable) card3.getDrawable()).setAntiAlias(true);

        // Moves each of these views one full screen width to the right, off screen; the last phase
        // animates them back to 0.
        heading.setTranslationX(screenWidth);
        subtitle.setTranslationX(screenWidth);
        fbButton.setTranslationX(screenWidth);
        emailButton.setTranslationX(screenWidth);

        // slide in card1
        AnimatorSet card1Slide = new AnimatorSet();
        // card1's first phase lasts 600 ms, so the second phase starts 600 ms after the sequence
        // does.
        ObjectAnimator card1_1XAnim = ObjectAnimator.ofFloat(card1, "x", new float[]{card1InitialX, card1CenterX});
        ObjectAnimator card1_2YAnim = ObjectAnimator.ofFloat(card1, "y", new float[]{
                card1InitialY, card1CenterY});
        ObjectAnimator card1_3Rotation = ObjectAnimator.ofFloat(card1, "rotation", new
                float[]{card1CenterRotation});
        card1Slide.setDuration(600);
        card1Slide.setInterpolator(interpolator);
        card1Slide.playTogether(card1_1XAnim, card1_2YAnim, card1_3Rotation);

        // slide in card2
        AnimatorSet card2Slide = new AnimatorSet();
        // One-value animators start from the card's value when they begin, here the initial
        // position and rotation set above.
        ObjectAnimator card2_1XAnim = ObjectAnimator.ofFloat(card2, "x", new float[]{card2CenterX});
        ObjectAnimator card2_2YAnim = ObjectAnimator.ofFloat(card2, "y", new
                float[]{card2CenterY});
        ObjectAnimator card2_3Rotation = ObjectAnimator.ofFloat(card2, "rotation", new
                float[]{card2CenterRotation});
        // Delay plus duration: 1200 + 600 = 1800 ms after the second phase starts.
        card2Slide.setStartDelay(1200);
        card2Slide.setDuration(600);
        card2Slide.setInterpolator(interpolator);
        card2Slide.playTogether(card2_1XAnim, card2_2YAnim, card2_3Rotation);

        // card1Fix1 --> rotate card1
        AnimatorSet card1Fix1 = new AnimatorSet();
        ObjectAnimator card1_1XAnimFix1 = ObjectAnimator.ofFloat(card1, "x", new float[]{card1Fix1X});
        ObjectAnimator card1_2YAnimFix1 =
                ObjectAnimator.ofFloat(card1, "y", new float[]{card1Fix1Y});
        ObjectAnimator card1_3RotationFix1 = ObjectAnimator.ofFloat(card1, "rotation", new
                float[]{card1Fix1Rotation});
        // Darkens card1 through CardColorFilterListener; at 0.6 the filter is black with alpha 153
        // (0.6 × 255 truncated).
        ValueAnimator filterAnimCard1Fix1 = ValueAnimator.ofFloat(0f, 0.6f);
        filterAnimCard1Fix1.addUpdateListener(new CardColorFilterListener(card1));
        card1Fix1.setInterpolator(interpolator);
        card1Fix1.setDuration(200);
        // Ends at 1600 + 200 = 1800 ms, the same moment as card2Slide, so the second phase lasts
        // 1800 ms.
        card1Fix1.setStartDelay(1600);

        card1Fix1.playTogether(card1_1XAnimFix1,
                card1_2YAnimFix1,
                card1_3RotationFix1,
                filterAnimCard1Fix1);

        // second phase consist of a bunch of animations = card1Fix1 + card2Slide
        AnimatorSet secondPhaseUnparallel = new AnimatorSet();
        secondPhaseUnparallel.playTogether(card2Slide, card1Fix1);

        // card1Fix2 --> move card1 vertically
        AnimatorSet card1Fix2 = new AnimatorSet();
        AnimatorSet card2Fix2 = new AnimatorSet();
        AnimatorSet card3Slide = new AnimatorSet();
        AnimatorSet thirdPhaseParallel = new AnimatorSet();

        // Starts at card1Fix1Y, where card1Fix1 left the card, so the card does not jump.
        ObjectAnimator card1_2YAnimFix2 = ObjectAnimator.ofFloat(card1, "y", new float[]{
                card1Fix1Y, card1Fix2Y});
        card1Fix2.setDuration(400);
        card1Fix2.setStartDelay(1550);
        card1Fix2.playTogether(card1_2YAnimFix2);

        // card2Fix2 --> move card2 vertically and darken it
        ObjectAnimator card2_2YAnimFix2 = ObjectAnimator.ofFloat(card2, "y", new float[]{
                card2CenterY, card2Fix2Y});
        // Fades card2 toward a black filter at 0.4 alpha (102), lighter than card1's 0.6.
        ValueAnimator filterAnimCard2Fix2 = ValueAnimator.ofFloat(0.4f);
        filterAnimCard2Fix2.addUpdateListener(new CardColorFilterListener(card2));
        card2Fix2.playTogether(card2_2YAnimFix2, filterAnimCard2Fix2);
        card2Fix2.setDuration(400);
        card2Fix2.setStartDelay(1550);

        // card3Slide --> Slide card3 into the center
        ObjectAnimator card3_1XAnimSlide = ObjectAnimator.ofFloat(card3, "x", new float[]{
                card3InitialX, card3CenterX});
        ObjectAnimator card3_2YAnimSlide = ObjectAnimator.ofFloat(card3, "y", new float[]{
                card3InitialY, card3CenterY});
        ObjectAnimator card3_3Rotation = ObjectAnimator.ofFloat(card3, "rotation", new
                float[]{card3InitialRotation});

        card3Slide.playTogether(card3_1XAnimSlide,
                card3_2YAnimSlide,
                card3_3Rotation);
        card3Slide.setDuration(600);
        card3Slide.setStartDelay(1200);

        // third phase consist of a couple of animations = card1Fix2 + card2Fix2 + card3Slide
        thirdPhaseParallel.playTogether(card1Fix2, card2Fix2, card3Slide);
        // Set on the parent, this interpolator applies to all three children, including
        // card3Slide, which sets none.
        thirdPhaseParallel.setInterpolator(interpolator);

        // card1Final --> slide Card1 to the final fix position
        ObjectAnimator card1FinalXAnim = ObjectAnimator.ofFloat(card1, "x", new float[]{card1Fix1X, card1FinalX});
        ObjectAnimator card1FinalYAnim = ObjectAnimator.ofFloat(card1, "y", new float[]{card1Fix2Y, card1FinalY});
        ObjectAnimator card1FinalRotationAnim = ObjectAnimator.ofFloat(
                card1, "rotation", new float[]{card1Fix1Rotation, card1FinalRotation});
        AnimatorSet finalAnimCard1 = new AnimatorSet();
        finalAnimCard1.playTogether(card1FinalXAnim, card1FinalRotationAnim, card1FinalYAnim);
        finalAnimCard1.setStartDelay(1200);

        // card2Final --> slide Card2 to the final fix position
        ObjectAnimator card2FinalXAnim = ObjectAnimator.ofFloat(card2, "x", new
                float[]{card2CenterX, card2FinalX});
        ObjectAnimator card2FinalYAnim = ObjectAnimator.ofFloat(card2, "y", new
                float[]{card2Fix2Y, card2FinalY});
        ObjectAnimator card2FinalRotationAnim = ObjectAnimator.ofFloat(
                card2, "rotation", new float[]{card2CenterRotation, card2FinalRotation});
        AnimatorSet finalAnimCard2 = new AnimatorSet();
        finalAnimCard2.playTogether(card2FinalXAnim, card2FinalYAnim, card2FinalRotationAnim);
        // The staggered delays (1200, 1450, 1700 ms) make the cards leave one after another.
        finalAnimCard2.setStartDelay(1450);

        // card3Final --> slide Card3 to the final fix position
        ObjectAnimator card3FinalXAnim = ObjectAnimator.ofFloat(card3, "x", new
                float[]{card3CenterX, card3FinalX});
        ObjectAnimator card3FinalYAnim = ObjectAnimator.ofFloat(card3, "y", new
                float[]{card3CenterY, card3FinalY});
        ObjectAnimator card3FinalRotationAnim = ObjectAnimator.ofFloat(
                card3, "rotation", new float[]{card3InitialRotation, card3FinalRotation});
        AnimatorSet finalAnimCard3 = new AnimatorSet();
        finalAnimCard3.playTogether(card3FinalXAnim, card3FinalYAnim, card3FinalRotationAnim);
        finalAnimCard3.setStartDelay(1700);

        // fourth phase consist of a couple of animations = card1Final + card2Final + card3Final
        AnimatorSet fourthPhaseParallel = new AnimatorSet();
        // This duration overrides the children's, so each final move takes 750 ms and the phase
        // ends at 1700 + 750 = 2450 ms, with card3.
        fourthPhaseParallel.setDuration(750);
        fourthPhaseParallel.setInterpolator(interpolator);
        fourthPhaseParallel.playTogether(finalAnimCard1, finalAnimCard2, finalAnimCard3);

        // slide in headline, subtitle and 2 buttons
        ObjectAnimator headingTranslation = ObjectAnimator.ofFloat(heading, "translationX", 0f);
        ObjectAnimator subtitleTranslation = ObjectAnimator.ofFloat(subtitle, "translationX", 0f);
        AnimatorSet topTextAnimation = new AnimatorSet();
        topTextAnimation.setStartDelay(500);
        topTextAnimation.playTogether(headingTranslation, subtitleTranslation);

        ObjectAnimator fbTranslation = ObjectAnimator.ofFloat(fbButton, "translationX", 0f);
        ObjectAnimator emailTranslation = ObjectAnimator.ofFloat(emailButton, "translationX", 0f);
        AnimatorSet buttonAnimation = new AnimatorSet();
        buttonAnimation.setStartDelay(700);
        buttonAnimation.playTogether(emailTranslation, fbTranslation);

        AnimatorSet parallelTextAnims = new AnimatorSet();
        // Applies 500 ms to every translation; the buttons end last at 700 + 500 = 1200 ms.
        parallelTextAnims.setDuration(500);
        parallelTextAnims.playTogether(topTextAnimation, buttonAnimation);

		final AnimatorSet sequence = new AnimatorSet();
		// Each phase waits for the previous one to end: 600 + 1800 + 1950 + 2450 + 1200 = 8000 ms
		// in total.
		sequence.playSequentially(card1Slide, secondPhaseUnparallel, thirdPhaseParallel, fourthPhaseParallel, parallelTextAnims);
        // Posting defers the start until show has returned and the view's queued work, run in
        // order, reaches this task.
        view.post(new Runnable() {
            @Override
            public void run() {
                sequence.start();
            }
        });
	}

	/**
	 * No hide animation; the cards and text keep their last state.
	 */
	@Override
	public void hide(View view, boolean animated) {

	}
	
	/**
	 * Screen fraction to the x of the card's left edge so that its center lies at that fraction;
	 * e.g. 1080 px wide, fraction 0.5, card 300 → 540 − 150 = 390. The half size uses integer
	 * division, so 301 also gives 150.
	 */
	private final int fractionToX(float fraction, int cardSize) {
		return (int)(screenWidth * fraction - cardSize / 2);
	}
	
	/**
	 * Same as fractionToX, but for y against screen height; e.g. 1920 high, fraction 0.25, card
	 * 400 → 480 − 200 = 280.
	 */
	private final int fractionToY(float fraction, int cardSize) {
		return (int)(screenHeight * fraction - cardSize / 2);
	}
}
