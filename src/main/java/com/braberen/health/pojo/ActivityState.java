/*
 * Enumerates lifecycle stages; ordinals follow declaration order, with ON_DESTROY at 0.
 */
package com.braberen.health.pojo;

public enum ActivityState
{
	ON_DESTROY,
	ON_CREATE,
	ON_PAUSE,
	ON_START,
	ON_RESUMED,
	ON_STOP
}
