package com.solvetor.gamebase.game.movement;

/**
 * Offsets are in pixels from the grid slot, and momentum is pixels per update.
 */
public class ItemMovement 
{
	/**
	 * Item offsets from its intended grid position.  In other words if the item is moving down these would be positive values
	 */
	public float xOffset, yOffset;
	public float xMomentum, yMomentum;
	
	public void reset() 
	{
		xOffset = 0;
		yOffset = 0;
		xMomentum = 0;
		yMomentum = 0;
	}

	/**
	 * Momentum alone does not count; only a non-zero offset does.
	 */
	public boolean isMoving() 
	{
		return yOffset != 0 || xOffset != 0;
	}

}
