/*
 * Declares an empty class with no fields or methods.
 */
package com.braberen.health.utils;

public class SensorsUtil {
}
