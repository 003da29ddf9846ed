/*
 * Keeps a ring buffer of queued (column, row) grid positions for an item, in two parallel arrays
 * with start and end pointers that wrap. The queue is empty when the pointers are equal, so it
 * holds at most size - 1 entries; for example, 8 columns and 10 rows give size 11 and at most 10
 * entries.
 */
package com.solvetor.gamebase.game.movement;

import com.solvetor.gamebase.positioning.Point2D;
import com.solvetor.utils.ScribbleMath;

public class TrackedItemMovement extends ItemMovement 
{
	int queueStartPointer = 0, queueEndPointer = 0;
	int[] columnQueue, rowQueue;
	
	/**
	 * A single Point2D shared by all instances. Every getCurrentPosition or getNextPosition call
	 * overwrites it, so callers must copy its values before the next call.
	 */
	private static Point2D getResult = new Point2D();
	
	public TrackedItemMovement(int columns, int rows) 
	{
		int size = ScribbleMath.max(columns, rows) + 1;
		
		columnQueue = new int[size];
		rowQueue = new int[size];
	}

	public void addToQueue(int column, int row)
	{
		columnQueue[queueEndPointer] = column;
		rowQueue[queueEndPointer++] = row;
		
		if (queueEndPointer >= columnQueue.length)
			queueEndPointer = 0;
	}
	
	public boolean hasQueuedMovement()
	{
		return queueStartPointer != queueEndPointer;
	}
	
	/**
	 * On an empty queue this returns whatever is stored in the start slot.
	 */
	public Point2D getCurrentPosition()
	{
		getResult.x = columnQueue[queueStartPointer];
		getResult.y = rowQueue[queueStartPointer];
		return getResult;
	}
	
	public Point2D getNextPosition()
	{
		getResult.x = columnQueue[getNextItemIndex()];
		getResult.y = rowQueue[getNextItemIndex()];
		return getResult;
	}
	
	private int getNextItemIndex() 
	{
		int index;
		if (queueStartPointer + 1 >= columnQueue.length)
			index = 0;
		else
			index = queueStartPointer + 1;
		
		return index;
	}

	public void removeItemFromQueue()
	{
		queueStartPointer++;
		
		if (queueStartPointer >= columnQueue.length)
			queueStartPointer = 0;
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		queueStartPointer = 0;
		queueEndPointer = 0;
	}

	/**
	 * The wrapped case counts across the end of the arrays. For example, with length 11, start 9
	 * and end 2, it gives 2 + 11 - 9 = 4 entries (slots 9, 10, 0 and 1).
	 */
	public int itemsInQueuCount() 
	{
		if (queueEndPointer < queueStartPointer) {
			return queueEndPointer + columnQueue.length - queueStartPointer;
		}
		else
			return (queueEndPointer - queueStartPointer);
	}
	
	@Override
	public boolean isMoving() 
	{
		// An item with queued positions counts as moving even while both of its offsets are zero.
		return super.isMoving() || this.hasQueuedMovement();
	}
}
