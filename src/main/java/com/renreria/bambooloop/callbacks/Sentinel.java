/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.renreria.bambooloop.callbacks;

public interface Sentinel {
}
