/*
 * Measures frames per second over batches of a fixed number of frames. start records a reference
 * time, and each onFrame or onFrameAndMark call counts one frame and adds the time elapsed since
 * the mark. The FPS value is returned only on the frame that completes a batch, and 0 on every
 * other frame.
 */
package com.renreria.bambooloop.writing;

/**
 * Utility class for computing FPS values.
 */
public final class FpsCounter {
	private static String TAG = "FpsChecker";

	private boolean logTiming = false;
	private boolean logFps = false;
	private String name;

	private long totalFrameTime;
	private long frameTarget, frameCount;
	private long lastFrameTime;

	private float fps;

	public FpsCounter(String name, int targetFrames) {
		this(name ,targetFrames, false, false);
	}

	public FpsCounter(String name, int targetFrames, boolean logTiming, boolean logFps) {
		this.name = name;
		this.frameTarget = targetFrames;
		this.logTiming = logTiming;
		this.logFps = logFps;
	}

	public final void start() {
		lastFrameTime = System.currentTimeMillis();
	}

	public final float onFrame() {
		long time = System.currentTimeMillis();
		return computeFps(time);
	}

	private float computeFps(long time) {
		boolean report = false;
		frameCount++;
		if(lastFrameTime > 0) {
			totalFrameTime += (time - lastFrameTime);
		}

		if(frameCount == frameTarget) {
			// The FPS comes from the average frame time over the batch, e.g. 10 frames taking 200
			// ms give 20 ms per frame and 50 fps.
			fps = 1000f / ((float) totalFrameTime / frameTarget);
			frameCount = 0;
			totalFrameTime = 0;
			report = true;
			lastFrameTime = 0;
		}

		return report ? fps : 0.0f;
	}

	public final float onFrameAndMark() {
		long time = System.currentTimeMillis();
		float fps = computeFps(time);
		lastFrameTime = time;
		return fps;
	}
}
