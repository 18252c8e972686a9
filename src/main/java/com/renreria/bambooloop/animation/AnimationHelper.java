package com.renreria.bambooloop.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.renreria.bambooloop.callbacks.Disposable;

/**
 * Plays one animation of the target view by progress, 0 at its start and 1 at its end, so that a
 * gesture can drag it. The animation is a ValueAnimator (startAnimator) or a view Animation, of
 * which the alpha and the translation are applied (startAnimation). finish() runs it on to the end
 * and reverse() back to the start; then the end listener is told. reset() puts the target back as
 * it was before the animation started.
 */
public final class AnimationHelper implements Disposable {
    private View target;
    private AnimationEndListener endListener;
    private ValueAnimator animator;
    private Animation animation;
    private TimeInterpolator interpolator;
    // Runs the progress to the end or back to the start
    private ValueAnimator runner;
    private final Transformation transformation = new Transformation();
    private final float[] matrixValues = new float[9];
    private float progress;
    private boolean started;
    private boolean running;
    private float startAlpha;
    private float startTranslationX;
    private float startTranslationY;
    private float startRotation;

    public void setTarget(View target) {
        this.target = target;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        endListener = listener;
    }

    /**
     * The interpolator shapes the run of finish() and reverse().
     */
    public void startAnimator(Animator animator, TimeInterpolator interpolator) {
        begin();
        this.animator = (ValueAnimator) animator;
        this.interpolator = interpolator;
        animator.setTarget(target);
        // The animator is a ValueAnimator: a ReversibleAnimator passes these calls on to the
        // AnimatorSet it wraps, and that set hands its duration to its children only when it starts.
        animator.start();
        animator.cancel();
        setProgress(0);
    }

    public void startAnimation(Animation animation) {
        begin();
        this.animation = animation;
        // The animation applies its own interpolator to the progress.
        this.interpolator = new LinearInterpolator();
        View parent = (View) target.getParent();
        animation.initialize(target.getWidth(), target.getHeight(), parent.getWidth(), parent.getHeight());
        animation.setStartTime(0);
        setProgress(0);
    }

    private void begin() {
        reset();
        startAlpha = target.getAlpha();
        startTranslationX = target.getTranslationX();
        startTranslationY = target.getTranslationY();
        startRotation = target.getRotation();
        started = true;
        running = true;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (animator != null) {
            animator.setCurrentPlayTime((long) (progress * animator.getDuration()));
        } else if (animation != null) {
            transformation.clear();
            animation.getTransformation((long) (progress * animation.getDuration()), transformation);
            transformation.getMatrix().getValues(matrixValues);
            target.setAlpha(startAlpha * transformation.getAlpha());
            target.setTranslationX(startTranslationX + matrixValues[Matrix.MTRANS_X]);
            target.setTranslationY(startTranslationY + matrixValues[Matrix.MTRANS_Y]);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void finish() {
        runTo(1f);
    }

    public void reverse() {
        runTo(0f);
    }

    /**
     * The run takes the share of the animation's duration that is left to cover.
     */
    private void runTo(float end) {
        stopRunner();
        if (!started) {
            return;
        }
        long duration = animator != null ? animator.getDuration() : animation.getDuration();
        runner = ValueAnimator.ofFloat(progress, end);
        runner.setDuration((long) (Math.abs(end - progress) * duration));
        runner.setInterpolator(interpolator);
        runner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setProgress((Float) valueAnimator.getAnimatedValue());
            }
        });
        runner.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator ended) {
                running = false;
                if (endListener != null) {
                    if (animator != null) {
                        endListener.onAnimationEnd(animator);
                    } else {
                        endListener.onAnimationEnd(animation);
                    }
                }
            }
        });
        runner.start();
    }

    private void stopRunner() {
        if (runner != null) {
            runner.removeAllListeners();
            runner.removeAllUpdateListeners();
            runner.cancel();
            runner = null;
        }
    }

    /**
     * True from the start of an animation until its finish or reverse has ended.
     */
    public boolean isRunning() {
        return running;
    }

    public void reset() {
        stopRunner();
        if (started) {
            target.setAlpha(startAlpha);
            target.setTranslationX(startTranslationX);
            target.setTranslationY(startTranslationY);
            target.setRotation(startRotation);
        }
        started = false;
        running = false;
        progress = 0;
        animator = null;
        animation = null;
    }

    @Override
    public void dispose() {
        stopRunner();
        target = null;
        endListener = null;
        animator = null;
        animation = null;
    }
}
