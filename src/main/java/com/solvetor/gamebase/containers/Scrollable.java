/*
 * Scroll offsets a container subtracts from touch coordinates before its children hit-test them.
 */
package com.solvetor.gamebase.containers;

public interface Scrollable
{
	float getXOffset();
	float getYOffset();
	boolean isContainer();
}
