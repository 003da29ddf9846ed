/*
 * Empty-default callbacks BaseControl fires on removal and on visibility change.
 */
package com.solvetor.gamebase.controls.base;

public class ControlListener
{
	public void removed(BaseControl control)
	{

	}

	public void visibilityChanged(boolean visible)
	{
	}
}
