package com.renreria.bambooloop.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.animation.AnimationUtils;

import com.renreria.bambooloop.R;

public class FlingScroller {

	/**
	 * Maximum time step in ms applied per update, so that a long gap between two updates
	 * does not make the position jump.
	 */
	private static final int MAX_TIME_GAP_ELLAPSED_TIME = 50;

	protected float position;
	private float targetPosition;
	protected float velocity;

	private float initialVelocity;


	protected long startTime = 0;

	private long scrollStartTime = 0;

    protected float deceleration = 3000;

	public FlingScroller(float initialPosition) {
		super();
		this.position = initialPosition;
	}

	/**
	 * Starts a fling from startX that covers the given distance in the given duration.
	 * @param startX
	 * @param distance
	 * @param duration
	 */
	public void startScroll(float startX, float distance, float duration) {
		// Constant acceleration brings the velocity to zero after duration seconds and moves the
		// position by -distance. Example: distance 300, duration 0.5 gives vel -1200 and accell
		// 2400, and the displacement is -1200*0.5 + 0.5*2400*0.25 = -300.
		float vel = 2 * -distance  / duration;
		float accell = -vel / duration;

		setState2(startX, vel, accell, AnimationUtils.currentAnimationTimeMillis());
	}





	public float getPosition() {
		return position;
	}

    public float getVelocity() {
		return velocity;
	}

    public float getDistance2(float currentPosition) {

        // Stop time t = -v0/a, and the displacement is v0*t + a*t*t/2. Zero acceleration gives a
        // non-finite result.
        float calcDuration = (0 - initialVelocity) / deceleration;

        return initialVelocity * calcDuration
                + 0.5f * deceleration * calcDuration * calcDuration;
    }

	public void setState2(float position, float velocity, float acceleration, long startTime) {
		this.velocity = velocity;
		this.initialVelocity = velocity;
		this.position = position;
		this.startTime = startTime;
		this.scrollStartTime = startTime;
		// The acceleration must have the opposite sign to the velocity, or the fling never slows
		// to a stop.
		this.deceleration = acceleration;

        // This must run after the fields are set, because getDistance2 reads initialVelocity and
        // deceleration.
        targetPosition = position + getDistance2(0);
	}

	/** Returns whether the velocity has dropped to near zero or the target position has been reached. */
	public boolean isFinished(float MIN_VELOCITY_THRESHOLD) {
		// The comparison uses the fixed 0.4, in position units per second.
		boolean velocityIsBelowThreshold = Math.abs(velocity) < 0.4f;

        // The direction of the target check follows the sign of the initial velocity. At exactly 0,
        // only the velocity test can end the fling.
        boolean targetReached = (initialVelocity > 0 && position >= targetPosition) ||
                (initialVelocity < 0 && position <= targetPosition);

        return velocityIsBelowThreshold || targetReached;


	}

	/** Advances the fling to the given time in ms. */
	public void update2(long time) {
		// The step is capped at 50 ms. After a 200 ms stall the fling advances by only 50 ms.
		int ellapsed = (int) (time - startTime);

		// Limit the time step after long gaps between updates
		ellapsed = ellapsed <= MAX_TIME_GAP_ELLAPSED_TIME ? ellapsed : MAX_TIME_GAP_ELLAPSED_TIME;

		stepPhysics(ellapsed);

		// This is set to the real time, not advanced by the capped step, so time lost to the cap
		// is dropped rather than caught up.
		startTime = time;

	}

	// ================ UTILITY METHODS

	protected void stepPhysics(int timeIntervall) {
		float factor = 1000.0f;
		float dtFloat = timeIntervall / factor; // timput-value is in ms

		position += velocity * dtFloat + 0.5f * deceleration * dtFloat * dtFloat;
		velocity += deceleration * timeIntervall / factor;

		// A velocity with the same sign as the acceleration has passed zero. The position snaps to
		// the target so the fling ends exactly there.
		if (Math.signum(velocity * deceleration) > 0) {
			velocity = 0;
			position = targetPosition;
		}
	}

	@SuppressWarnings("boxing")
	public float getRemainingDistance(){
		return targetPosition - position;
	}

	/**
	 * Stops the fling by setting the velocity to zero.
	 */
	public void stop() {
		velocity = 0;
	}

	/**
	 * The single button dismisses the dialog.
	 */
	public static AlertDialog createMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
		String ok = context.getString(R.string.dialog_ok_button);
		builder.setMessage(message).setCancelable(true).setNegativeButton(ok, new DismissOnClickListener());
		return builder.create();
	}
}
