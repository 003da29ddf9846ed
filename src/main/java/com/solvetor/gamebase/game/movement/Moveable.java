package com.solvetor.gamebase.game.movement;

/**
 * An item that can move/be moved using grid gravity.
 */
public interface Moveable 
{
	/**
	 * Items returning false here are treated as fixed by the movement classes.
	 */
	public boolean canMove();
	
	public ItemMovement getItemMovement();
}
