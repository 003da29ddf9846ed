/*
 * Makes movable items in a grid layer fall. Rows are scanned from 0 upward, so lower items drop
 * first and free cells for the items above them in the same pass. An item jumps down through free
 * cells in the grid right away. The jump is added to its pixel offset, so it is drawn where it
 * was, and the offset then shrinks to zero with accelerating momentum. Horizontal offsets decay to
 * zero the same way. An item that overlaps the one below takes on that item's offset and shares
 * its momentum.
 */
package com.solvetor.gamebase.game.movement;

import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.game.grid.GridItem;
import com.solvetor.gamebase.game.grid.GridLayer;
import com.solvetor.gamebase.game.grid.ItemState;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.ScribbleMath;

public class StraightFalling implements Updatable 
{
	public float acceleration = 3f;
	public float resistance = 0.995f;
	
	private GridLayer layer;
	
	public StraightFalling(GridLayer layer) 
	{
		this.layer = layer;
	}
	
	@Override
	public boolean update(float delta) {
		
		boolean moved = false;
		
		for (int y = 0; y < layer.getRowCount(); ++y) {
			for (int x = 0; x < layer.getColumnCount(); ++x) {
				moved |= fall(x, y, delta);
			}
		}
		
		return moved;
	}
	
	private boolean fall(int x, int y, float delta) 
	{
		GridItem item = layer.get(x, y);
		if (item == null || !item.getState().isVisibleState() || !(item instanceof Moveable))
			return false;

		Moveable moveable = (Moveable) item;

		if (!moveable.canMove())
			return false;

		ItemMovement itemMovement = moveable.getItemMovement();

		// The non-short-circuit | makes both axes advance on every update.
		return handleYMovement(delta, item, itemMovement) | handleXMovement(delta, itemMovement);
	}
	
	private void handleGridItemMove(GridItem item, ItemMovement movement, int newX, int newY)
	{
		// Each one-row drop adds one block height to yOffset. For example, with a block height of
		// 64, going from row 5 to row 4 gives yOffset += 64, so the item is drawn where it was and
		// then falls visually.
		float ydiff = (item.getRowIndex() - newY) * layer.grid.getBlockHeight();
		float xdiff = (item.getColumnIndex() - newX) * layer.grid.getBlockWidth();
		
		item.moveTo(newX, newY);
		
		movement.yOffset += ydiff;
		movement.xOffset += xdiff;
	}

	private boolean handleXMovement(float delta, ItemMovement itemMovement)
	{
		if (itemMovement.xOffset > 0) {
			
			itemMovement.xMomentum += (delta * this.acceleration * BaseScreen.getShortEdge());
			itemMovement.xMomentum *= this.resistance;
			// Clamping to 0 stops the item from overshooting its cell. The branch below mirrors
			// this for negative offsets.
			itemMovement.xOffset = ScribbleMath.max(0f, itemMovement.xOffset -  itemMovement.xMomentum);
			
			if (itemMovement.xOffset <= 0)
				itemMovement.xMomentum = 0f;
			
			return true;
		}
		
		if (itemMovement.xOffset < 0) {
			
			itemMovement.xMomentum -= delta * this.acceleration * BaseScreen.getShortEdge();
			itemMovement.xMomentum *= this.resistance;
			itemMovement.xOffset = ScribbleMath.min(0f, itemMovement.xOffset - itemMovement.xMomentum);
			
			if (itemMovement.xOffset >= 0)
				itemMovement.xMomentum = 0f;
			
			return true;
		}
		
		return false;
	}

	private boolean handleYMovement(float delta, GridItem item, ItemMovement itemMovement) 
	{
		boolean moved = moveToLowerSpaceIfFree(item, itemMovement);
		
		// No offset, no downward momentum and no free cell below means the item is at rest, so no
		// animation is done.
		if (! (itemMovement.yOffset > 0 || itemMovement.yMomentum > 0 || lowerSpaceIsFree(item) ) )
			return moved;
		
		// add acceleration to the momentum
		itemMovement.yMomentum += (this.acceleration * delta * BaseScreen.getShortEdge());
		
		// reduce it by the resistance
		itemMovement.yMomentum *= this.resistance;
		
		// move the item
		itemMovement.yOffset -= (itemMovement.yMomentum * delta);
		
		// if at the bottom sort everything out
		if (itemMovement.yOffset <= 0)
			this.hitBottom(item, itemMovement);
		
		this.checkForCollision(item, itemMovement);
		
		return true;
	}

	/**
	 * Protected so that subclasses can change the landing behaviour; by default it only stops the
	 * item.
	 */
	protected void hitBottom(GridItem item, ItemMovement itemMovement) 
	{
		itemMovement.yMomentum = 0f;
		itemMovement.yOffset = 0;
	}

	private boolean lowerSpaceIsFree(GridItem item)
	{
		int y = item.getRowIndex() - 1;
		
		// Row 0 has no cell below it, so it never counts as free.
		if (y >= 0) 
			return layer.getState(item.getColumnIndex(), y) == ItemState.INACTIVE;
		
		return false;
	}
	
	private boolean moveToLowerSpaceIfFree(GridItem item, ItemMovement itemMovement)
	{
		if (!lowerSpaceIsFree(item))
			return false;
		
		this.handleGridItemMove(item, itemMovement, item.getColumnIndex(), item.getRowIndex() - 1);
		// The recursion keeps dropping until the cell below is occupied or row 0 is reached, so
		// its depth is at most the starting row index.
		moveToLowerSpaceIfFree(item, itemMovement);
		
		return true;
	}

	private void checkForCollision(GridItem item, ItemMovement movement)
	{
		if (item.getRowIndex() > 0) {
			
			GridItem itemBelow = layer.get(item.getColumnIndex(), item.getRowIndex() - 1);
			if (itemBelow == null || !itemBelow.getState().isVisibleState())
				return;

			// The item overlaps the item below once its bottom is lower than one block height
			// above that item's bottom. The cast assumes the item below is Moveable.
			float limit = (itemBelow.getBottom() + layer.grid.getBlockHeight());
			if (item.getBottom() < limit) {
			
				ItemMovement belowMovement = ((Moveable)itemBelow).getItemMovement();
				
				movement.yOffset = belowMovement.yOffset;
				
				// transfer movement
				belowMovement.yMomentum = movement.yMomentum = (belowMovement.yMomentum + movement.yMomentum) * 0.5f;
			}
		}
	}
}
