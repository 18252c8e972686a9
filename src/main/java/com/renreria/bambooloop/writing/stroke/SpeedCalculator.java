package com.renreria.bambooloop.writing.stroke;

/**
 * Utility class for moving average speed computation.
 */
public final class SpeedCalculator {
	/**
	 * Static state is shared by every caller and never reset.
	 */
	private static float smoothedSpeed = 0;
	private static float sampleCount = 0;

	public static float computeSpeed(TouchSample current, TouchSample last, float scaleFactor,
									 float smoothingFactor) {
		float speed = 0;
		if (last != null && current != null) {
			float dst = (float) Math.sqrt((last.getX() - current.getX()) *
					(last.getX() - current.getX()) + (last.getY() - current.getY()) *
					(last.getY() - current.getY()));
			long dt = (current.getTime() - last.getTime());
			sampleCount++;
			smoothedSpeed =
					sampleCount <= 1 ?
							0 :
							smoothedSpeed * (sampleCount - 1.0f) / sampleCount +
									dt * (1.0f / sampleCount);

			float timeToMs = 16.0f;
			// With dt of 0 the factor stays 16. Otherwise 1000 / dt is floating-point division, e.g.
			// dt 3 gives about 333.3.
			if (dt != 0) {
				timeToMs = 1000.0f / dt;
			}

			// Once there is a running average of the intervals, the distance is taken over it.
			if (smoothedSpeed == 0) {
				speed = dst * timeToMs;
			} else {
				speed = dst * 1000.0f / smoothedSpeed;
			}
		}

		// A scaleFactor of 0 gives infinity or NaN.
		return (speed / scaleFactor);
	}
}
