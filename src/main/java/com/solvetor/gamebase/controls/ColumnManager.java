/*
 * Splits a horizontal span into columns separated by equal margins. Column and margin widths are
 * given in any unit and turned into fractions of their total, so the layout scales to whatever
 * width is set. Changing a column or the margin recomputes the fractions and then the column
 * positions. Changing left or width recomputes only the positions, so the getters reflect the
 * latest settings.
 */
package com.solvetor.gamebase.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class ColumnManager
{
	// -------------------------------------------- Properties -------------------------------------------- //
	private Array<Float> columns;
	/**
	 * Each column's share of the total, margins included: columns 2 and 4 with margin 1 give a
	 * total of 1+2+1+4+1 = 9, so the shares are 2/9 and 4/9.
	 */
	private Array<Float> normalisedColumns;
	/**
	 * Left edge of each column in the same space as left, rebuilt by setPositions.
	 */
	private Array<Float> positions;

	private float left;
	private float width;
	private float marginWidth;
	/**
	 * Margin as a share of the same total, 1/9 in the example above.
	 */
	private float normalisedMarginWidth;

	// -------------------------------------------- Constructor -------------------------------------------- //
	public ColumnManager(float marginWidth)
	{
		columns = new Array<>();
		normalisedColumns = new Array<>();
		positions = new Array<>();

		this.marginWidth = marginWidth;
	}

	// -------------------------------------------- Methods -------------------------------------------- //
	public float getLeft()
	{
		return left;
	}

	public void setLeft(float left)
	{
		this.left = left;
		setPositions();
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
		setPositions();
	}

	public float getMarginWidth()
	{
		return marginWidth;
	}

	public void setMarginWidth(float marginWidth)
	{
		this.marginWidth = marginWidth;
		normaliseSizes();
	}

	public void addColumn(float width)
	{
		columns.add(width);

		normaliseSizes();
	}

	private void normaliseSizes()
	{
		// Work out total width
		float totalWidth = marginWidth;
		// The total starts with one margin and adds a column plus a margin per column, so n
		// columns get n+1 margins, including one after the last.
		for (int i = 0; i < columns.size; i++)
		{
			totalWidth += columns.get(i) + marginWidth;
		}

		// Normalise the sizes
		normalisedMarginWidth = marginWidth / totalWidth;
		normalisedColumns.clear();
		for (int i = 0; i < columns.size; i++)
		{
			normalisedColumns.add(columns.get(i) / totalWidth);
		}

		// Reset positions
		setPositions();
	}

	private void setPositions()
	{
		positions.clear();
		float startX = getLeft();
		for (int i = 0; i < columns.size; i++)
		{
			// With width 90, left 0 and the example shares, the first column starts at 10 and is
			// 20 wide, and the second starts at 30+10 = 40.
			float columnLeft = startX + (width * normalisedMarginWidth);
			positions.add(columnLeft);

			startX = columnLeft + (width * normalisedColumns.get(i));
		}
	}

	public float getColumnLeft(int column)
	{
		return positions.get(column);
	}

	public float getColumnWidth(int column)
	{
		// Scales the stored share by the current width: 4/9 of 90 gives 40.
		return normalisedColumns.get(column) * width;
	}

	/**
	 * Debug drawing: a red band over the whole span and a green half-height bar, vertically
	 * centred, over each column.
	 */
	public void paintTestArea(ScribbleSpriteBatch batch, int y, int height)
	{
		batch.setColor(Color.RED);
		batch.draw(BaseAssets.get().dot, getLeft(), y, getWidth(), height);

		batch.setColor(Color.GREEN);
		for (int i = 0; i < columns.size; i++)
		{
			batch.draw(BaseAssets.get().dot, getColumnLeft(i), y + (height * 0.25f), getColumnWidth(i), height * 0.5f);
		}
	}

	/**
	 * Left, width and margin are kept, so columns added afterwards use them.
	 */
	public void clear()
	{
		columns.clear();
		normalisedColumns.clear();
		positions.clear();
	}
}
