/*
 * Contract for a control that holds children through a ContainerHelper and reports its bounds and
 * parent.
 */
package com.solvetor.gamebase.containers;

public interface Container {
	ContainerHelper getContainer();
	boolean allowUpdates();
	float getScreenLeft();
	float getScreenBottom();
	float getLeft();
	float getBottom();
	float getHeight();
	float getWidth();
	Container getParent();
}
