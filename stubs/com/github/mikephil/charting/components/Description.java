/*
 * Stand-in for MPAndroidChart's chart description; the app only passes null.
 */
package com.github.mikephil.charting.components;

public class Description {
}
