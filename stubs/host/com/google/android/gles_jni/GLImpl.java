/*
 * Stands in for the device's GL binding object (com.google.android.gles_jni.GLImpl) that every
 * EGLContextImpl creates, including EGL10.EGL_NO_CONTEXT: the real one needs native code at class
 * load, and Robolectric cannot shadow it (it is loaded with javax.microedition.khronos.*, outside
 * the sandbox). Found on the test class path before android-all; the app calls no GL10 method.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
