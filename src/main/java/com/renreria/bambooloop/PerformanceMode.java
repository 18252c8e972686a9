/*
 * Performance modes that PerformanceManager.setMode turns into thread priorities; NOTMAL is the
 * starting mode.
 */
package com.renreria.bambooloop;

public enum PerformanceMode {
    NOTMAL, ANIMATION, WRITING, BACKGROUND
}
