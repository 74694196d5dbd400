/*
 * Holds one mutable static int counter for the package, starting at zero.
 */
package com.tendcloud.tenddata.game;

public final class CounterHolder {
	public static int count = 0;
}
