/*
 * Callback that PerformanceManager invokes with the current mode when a listener is added and
 * after each mode change.
 */
package com.renreria.bambooloop;

public interface PerformanceModeListener {
    public void onPerformanceModeChange(PerformanceMode mode);
}
