/*
 * Makes movable items in a grid layer rise and animates them toward queued positions. Each update
 * scans the rows from the highest index down to 0, so an item is handled before the items under
 * it; rows grow upward, since row + 1 is treated as the cell above. Each visible, movable item
 * first tries to rise straight up. If that fails, it tries to slide diagonally up into a
 * neighbouring column. Then, if its TrackedItemMovement still has queued positions, its pixel
 * offsets and momentum are eased toward the current queued cell.
 */
package com.solvetor.gamebase.game.movement;

import com.badlogic.gdx.math.Vector2;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.game.grid.GridItem;
import com.solvetor.gamebase.game.grid.GridLayer;
import com.solvetor.gamebase.game.grid.ItemState;
import com.solvetor.gamebase.screens.BaseScreen;

public class FloatingUp implements Updatable 
{
	/**
	 * Applied per update as acceleration * delta * BaseScreen.getShortEdge(), so the speed scales
	 * with the screen size; resistance damps the momentum by 0.1% per update.
	 */
	public float acceleration = 0.01f;
	public float resistance = 0.999f;
	
	private final GridLayer layer;
	
	public FloatingUp(GridLayer layer) 
	{
		this.layer = layer;
	}
	
	/**
	 * Goes through the rows from top to bottom, moving each item up or across into a gap.
	 */
	@Override
	public boolean update(float delta) 
	{
		boolean moved = false;
		
		for (int y = layer.getRowCount() - 1; y >= 0; --y) {
			for (int x = 0; x < layer.getColumnCount(); ++x) {
				// The |= keeps the scan going after the first move, so every cell is visited on
				// each update.
				moved |= floatUp(x, y, delta);
			}
		}
		
		return moved;
	}

	private boolean floatUp(int x, int y, float delta) 
	{
		GridItem item = layer.get(x, y);
		if (item == null || !item.getState().isVisibleState() || !(item instanceof Moveable))
			return false;

		Moveable moveable = (Moveable) item;

		if (!moveable.canMove())
			return false;
		
		boolean moved = false;
		
		moved |= moveUpIfPossible(item);
		
		// The short-circuit means a sideways move is only tried when the item could not rise
		// straight up.
		moved = moved || moveAcrossIfPossible(item);
				
		// This cast assumes every movable item in a floating layer returns a TrackedItemMovement;
		// any other ItemMovement throws ClassCastException here.
		TrackedItemMovement itemMovement = (TrackedItemMovement) moveable.getItemMovement();
		
		if (!itemMovement.hasQueuedMovement())
			return moved;
		
		// When movement is queued, the return value comes from the animation step alone.
		return handleYMovement(delta, item, itemMovement);
	}

	private boolean moveAcrossIfPossible(GridItem item) 
	{
		// xDirection flips which neighbouring column is tried first.
		int xDirection = 1;
		
		// The parity of column + row picks which side is tried first. For example, column 2, row 3
		// sums to 5, which is odd, so xDirection is -1 and column 3 is tried before column 1.
		if ((item.getColumnIndex() + item.getRowIndex()) % 2 == 0)
			xDirection = 1;
		else
			xDirection = -1;
		
		int columnOnLeft = item.getColumnIndex() - xDirection;
		if (floatAcross(item, columnOnLeft))
			return true;
		
		int columnOnRight = item.getColumnIndex() + xDirection;
		if (floatAcross(item, columnOnRight))
			return true;
		
		return false;
	}

	private boolean moveUpIfPossible(GridItem item) 
	{
		int rowAbove = item.getRowIndex() + 1;
		
		if (rowAbove < layer.getRowCount()) {
			
			GridItem itemAbove = layer.get(item.getColumnIndex(), rowAbove);
			// A null cell or an INACTIVE item both count as free space to rise into.
			if (itemAbove == null || itemAbove.getState() == ItemState.INACTIVE) {
				item.moveTo(item.getColumnIndex(), rowAbove);
				return true;
			}
		}
		
		return false;
	}

	private boolean floatAcross(GridItem item, int columnIndex) 
	{
		int rowAbove = item.getRowIndex() + 1;
		
		// There is no row above the top row, so items there can never move across.
		if (columnIndex < 0 || columnIndex >= layer.getColumnCount() || rowAbove >= layer.getRowCount()) // check for invalid row and column selections
			return false;
		
		if (layer.getState(columnIndex, rowAbove) != ItemState.INACTIVE)
			return false;
		
		boolean collision = false;
		
		// This scans the target column from the item's row downward. Null cells and moveable items
		// that are not visible are skipped. The first blocking item (disabled, not Moveable, or
		// unable to move) allows the move. A visible moving item stops the scan with no move, and
		// so does reaching row 0 with nothing found.
		for (int y = item.getRowIndex(); y >= 0; --y) {
			GridItem check = layer.get(columnIndex, y);
			if (check == null) 
				continue;
			
			if (check.getState() == ItemState.DISABLED || !(check instanceof Moveable) || !(((Moveable) check).canMove())) {
				collision = true;
				break;
			}
			else if (check.getState().isVisibleState())
				break;
		}
		
		// only move across when the column below is held by an item that can't move itself
		if (collision) {
			item.moveTo(columnIndex, rowAbove);
			return true;
		}
		
		return false;
	}

	private boolean handleYMovement(float delta, GridItem item, TrackedItemMovement itemMovement) 
	{
		// The targets are pixel offsets of the queued cell from the item's current grid cell. Both
		// axes are measured with getBlockLeft.
		float targetX = layer.grid.getBlockLeft(itemMovement.getCurrentPosition().x) - layer.grid.getBlockLeft(item.getColumnIndex());
		
		float targetY = layer.grid.getBlockLeft(itemMovement.getCurrentPosition().y) - layer.grid.getBlockLeft(item.getRowIndex());
		
		boolean moved = false;
		
		boolean xFinished, yFinished;
		
		yFinished = itemMovement.yOffset == targetY;
		xFinished = itemMovement.xOffset == targetX;
		
		// The snap happens after xFinished was read, so an item snapped here only counts as
		// finished on the next call.
		if (Math.abs(targetX - itemMovement.xOffset) < 1)
			itemMovement.xOffset = targetX;
		
		// handle y movement
		if (itemMovement.yOffset < targetY) {
			
			// Momentum grows more negative, so subtracting it raises yOffset. With delta 0.016 and
			// a short edge of 1000, momentum changes by -0.16 and then becomes -0.15984 after
			// resistance, so yOffset rises by about 0.16.
			itemMovement.yMomentum -= this.acceleration * delta * BaseScreen.getShortEdge();
			itemMovement.yMomentum *= this.resistance;
			itemMovement.yOffset -= itemMovement.yMomentum;
			
			if (itemMovement.yOffset >= targetY) {
				
				// Offsets are only zeroed on the last queued step. With more steps queued, the
				// offset and momentum carry into the next target.
				if (itemMovement.itemsInQueuCount() == 1) {
					itemMovement.yOffset = 0;
					itemMovement.yMomentum = 0;
				}
				
				yFinished = true;
			}
			
			moved = true;
		}
		else
			yFinished = true;
		
		if (itemMovement.xOffset < targetX) {
			
			itemMovement.xMomentum -= this.acceleration * delta * BaseScreen.getShortEdge();
			itemMovement.xMomentum *= this.resistance;
			itemMovement.xOffset -= itemMovement.xMomentum;
			
			if (itemMovement.xOffset >= targetX) {
				this.handleXTargetChange(itemMovement);
				xFinished = true;
			}
			
			moved = true;
		}
		
		// This check also runs after the branch above, so an offset reset by handleXTargetChange
		// can still be corrected in the same call.
		if (itemMovement.xOffset > targetX) {
			
			itemMovement.xMomentum += (delta * this.acceleration * BaseScreen.getShortEdge());
			itemMovement.xMomentum *= this.resistance;
			itemMovement.xOffset -= itemMovement.xMomentum;
			
			if (itemMovement.xOffset <= targetX) {
				this.handleXTargetChange(itemMovement);
				xFinished = true;
			}
			
			moved = true;
		}
		
		if (xFinished && yFinished) {
			
			itemMovement.removeItemFromQueue();
			
			// no next position in the queue, so zero everything out
			if (!itemMovement.hasQueuedMovement()) {
				itemMovement.yOffset = 0;
				itemMovement.yMomentum = 0f;
				itemMovement.xOffset = 0;
				itemMovement.xMomentum = 0f;
			}
			else { // otherwise we have a new position
				float nextTargetX = layer.grid.getBlockLeft(itemMovement.getCurrentPosition().x) - layer.grid.getBlockLeft(item.getColumnIndex());
				
				// if the new target and this target are close just put it to the new target
				if (Math.abs(targetX - nextTargetX) < 0.1f) {
					itemMovement.xOffset = nextTargetX;
					itemMovement.xMomentum = 0f;
				}
				else if (nextTargetX < itemMovement.xOffset) {
					itemMovement.xMomentum = -itemMovement.yMomentum;
				}
				else if (nextTargetX > itemMovement.xOffset)
					itemMovement.xMomentum = itemMovement.yMomentum;
			}
		}
		
		return moved;
	}
	
	/**
	 * Runs when x reaches its target. It clears x entirely on the last step or when the next step
	 * stays in the same column. Otherwise it only zeroes momentum that points away from the next
	 * column, and keeps the offset.
	 */
	private void handleXTargetChange(TrackedItemMovement itemMovement) 
	{
		if (itemMovement.itemsInQueuCount() == 1) {
			itemMovement.xOffset = 0;
			itemMovement.xMomentum = 0;
		}
		else {
			int currentX = itemMovement.getCurrentPosition().x;
			int nextX = itemMovement.getNextPosition().x;
			
			if (currentX == nextX) {
				itemMovement.xOffset = 0;
				itemMovement.xMomentum = 0;
			}
			else if (nextX < currentX && itemMovement.xMomentum > 0) {
				itemMovement.xMomentum = 0;
			}
			else if (nextX > currentX && itemMovement.xMomentum < 0)
				itemMovement.xMomentum = 0;
		}
	}
	
	/**
	 * This splits the combined vertical momentum of this item and the item above 45% / 55% and
	 * gives both the average horizontal momentum. It applies only when their bottom-left corners
	 * are closer than 95% of a block height.
	 */
	private void checkForCollision(GridItem item, TrackedItemMovement movement)
	{
		if (item.getRowIndex() < layer.getRowCount() - 1) {
			
			GridItem itemAbove = layer.get(item.getColumnIndex(), item.getRowIndex() + 1);
			if (itemAbove != null && itemAbove.getState().isVisibleState()) {
				
				if (Vector2.dst(item.getLeft(), item.getBottom(), itemAbove.getLeft(), itemAbove.getBottom()) < layer.grid.getBlockHeight() * 0.95f) {
					
					TrackedItemMovement movementAbove = (TrackedItemMovement) ((Moveable)itemAbove).getItemMovement();
					
					float momentum = movementAbove.yMomentum + movement.yMomentum;
					float xMomentum = (movementAbove.xMomentum + movement.xMomentum) * 0.5f;
					movement.yMomentum = momentum * 0.45f;
					movementAbove.yMomentum = momentum * 0.55f;
					
					movement.xMomentum = xMomentum;
					movementAbove.xMomentum = xMomentum;
				}
			}
		}
	}
}
