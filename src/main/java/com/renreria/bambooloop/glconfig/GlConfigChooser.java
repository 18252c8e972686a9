/*
 * Picks an EGL config for a GLSurfaceView: it asks EGL for configs with 8-bit red, green and blue,
 * 16-bit depth, 8-bit stencil and OpenGL ES 2 rendering, and retries with looser attribute lists
 * when nothing matches. The constructor flag decides whether a window or a pbuffer surface is
 * requested. From the configs EGL returns, it takes the first one whose attributes all match the
 * preferred list, or else the first one returned. When no config can be found, it throws
 * IllegalArgumentException.
 */
package com.renreria.bambooloop.glconfig;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class GlConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

	/**
	 * Shared scratch output: it receives the config count from eglChooseConfig and each attribute
	 * value from eglGetConfigAttrib.
	 */
	private int[] numConfigs;

	/**
	 * Static and not changed here, so every instance asks for the same sizes.
	 */
	private static int redSize = 8;
	private static int greenSize = 8;
	private static int blueSize = 8;
	private static int depthSize = 16;
	private static int stencilSize = 8;
	private static int alphaSize = 0;
	private static int sampleBuffers = 0;
	private static int sampleCount = 0;
	private static int surfaceBits = 0;

	private boolean gles2;

	public GlConfigChooser(boolean gles2) {
		this.gles2 = gles2;
	}

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		numConfigs = new int[1];

		// attribute values a config should match to be preferred (bitmask attributes need only contain the bits)
		int[] requiredAttribs = {
				EGL10.EGL_RED_SIZE, redSize,
				EGL10.EGL_GREEN_SIZE, greenSize,
				EGL10.EGL_BLUE_SIZE, blueSize,
				EGL10.EGL_DEPTH_SIZE, depthSize,
				EGL10.EGL_STENCIL_SIZE, stencilSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 0,
				EGL10.EGL_SAMPLES, 0,
				EGL10.EGL_SURFACE_TYPE, gles2 ? EGL10.EGL_WINDOW_BIT : EGL10.EGL_PBUFFER_BIT
		};

		// Same pairs as requiredAttribs plus the EGL_NONE terminator, which eglChooseConfig needs
		// to find the end of the list.
		int[] configAttribs = {
				EGL10.EGL_RED_SIZE, redSize,
				EGL10.EGL_GREEN_SIZE, greenSize,
				EGL10.EGL_BLUE_SIZE, blueSize,
				EGL10.EGL_DEPTH_SIZE, depthSize,
				EGL10.EGL_STENCIL_SIZE, stencilSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 0,
				EGL10.EGL_SAMPLES, 0,
				EGL10.EGL_SURFACE_TYPE, gles2 ? EGL10.EGL_WINDOW_BIT : EGL10.EGL_PBUFFER_BIT,
				EGL10.EGL_NONE
		};

		// first try with the sampling attributes disabled
		int bestConfigIndex = egl.eglChooseConfig(
				display, configAttribs, null, 0, numConfigs)
				? numConfigs[0] : 0;

		// then with the NVIDIA coverage sampling attributes disabled instead
		if (bestConfigIndex <= 0) {

			configAttribs = new int[] {
					EGL10.EGL_RED_SIZE, redSize,
					EGL10.EGL_GREEN_SIZE, greenSize,
					EGL10.EGL_BLUE_SIZE, blueSize,
					EGL10.EGL_DEPTH_SIZE, depthSize,
					EGL10.EGL_STENCIL_SIZE, stencilSize,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL_COVERAGE_BUFFERS_NV, 0,
					EGL_COVERAGE_SAMPLES_NV, 0,
					EGL10.EGL_SURFACE_TYPE, gles2 ? EGL10.EGL_WINDOW_BIT : EGL10.EGL_PBUFFER_BIT,
					EGL10.EGL_NONE
			};

			bestConfigIndex = egl.eglChooseConfig(
					display, configAttribs, null, 0, numConfigs)
					? numConfigs[0] : 0;

			// finally without any sampling attributes
			if (bestConfigIndex <= 0) {
				configAttribs = new int[]{
						EGL10.EGL_RED_SIZE, redSize,
						EGL10.EGL_GREEN_SIZE, greenSize,
						EGL10.EGL_BLUE_SIZE, blueSize,
						EGL10.EGL_DEPTH_SIZE, depthSize,
						EGL10.EGL_STENCIL_SIZE, stencilSize,
						EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
						EGL10.EGL_SURFACE_TYPE, gles2 ? EGL10.EGL_WINDOW_BIT : EGL10.EGL_PBUFFER_BIT,
						EGL10.EGL_NONE
				};

				bestConfigIndex = egl.eglChooseConfig(
						display, configAttribs, null, 0, numConfigs)
						? numConfigs[0] : 0;
			}

		}
		// Despite its name, bestConfigIndex holds how many configs matched, so zero here means all
		// three attribute lists failed.
		if (bestConfigIndex <= 0) {
			throw new IllegalArgumentException("No configs found!");
		}
		// Sized to that count, so the second call can fill every config the counting call
		// reported.
		EGLConfig[] configs = new EGLConfig[bestConfigIndex];

		// configAttribs is whichever list ran last, which is the same list that produced the
		// count.
		if (!egl.eglChooseConfig(display, configAttribs, configs, bestConfigIndex, numConfigs)) {
			throw new IllegalArgumentException("data eglChooseConfig failed");
		}

		EGLConfig config = null;
		int closestIdx = -1;
		for (int i = 0; i < configs.length; i++) {
			int matches = 0;

			// Walks the list in pairs, with the attribute key at j and the wanted value at j + 1.
			// An attribute that eglGetConfigAttrib fails to read counts as 0.
			for (int j = 0; j < requiredAttribs.length; j += 2) {
				int val = egl.eglGetConfigAttrib(display, configs[i], requiredAttribs[j], numConfigs)
						? numConfigs[0] : 0;
				// For the two bitmask keys, a config matches when it has every requested bit. For
				// example, a surface type of window plus pbuffer matches a request for window
				// alone. All other keys need an exact value.
				boolean bitmask = requiredAttribs[j] == EGL10.EGL_SURFACE_TYPE
						|| requiredAttribs[j] == EGL10.EGL_RENDERABLE_TYPE;
				if (bitmask ? (val & requiredAttribs[j + 1]) == requiredAttribs[j + 1]
						: val == requiredAttribs[j + 1])
					++matches;
			}

			// There are nine pairs, so a config is taken here only when all nine match.
			if (matches == requiredAttribs.length / 2) {
				closestIdx = i;
				break;
			}
		}
		// When no config matched all nine pairs, index 0 is used, which is the first config EGL
		// returned.
		int chosenIdx = 0;
		if (closestIdx != -1) {
			chosenIdx = closestIdx;
		}

		if (configs.length > 0) {
			config = configs[chosenIdx];
		}
		if (config != null) {
			return config;
		}

		throw new IllegalArgumentException("No config chosen");
	}
}
