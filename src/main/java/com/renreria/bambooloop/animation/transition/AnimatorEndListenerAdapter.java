package com.renreria.bambooloop.animation.transition;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks do nothing; subclasses override the end (and sometimes the
 * start) they wait for.
 */
public class AnimatorEndListenerAdapter extends AnimatorListenerAdapter {
}
