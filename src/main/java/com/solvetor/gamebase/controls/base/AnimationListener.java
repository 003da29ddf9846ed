/*
 * Callback told when an animation finishes, given its update state.
 */
package com.solvetor.gamebase.controls.base;

public interface AnimationListener
{
	void animationComplete(UpdateState updateState);
}
