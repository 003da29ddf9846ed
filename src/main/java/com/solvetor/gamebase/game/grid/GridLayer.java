/*
 * Holds a layer's grid items in a flat row-major array, runs their per-frame updates and painting,
 * and manages a touch selection chain of adjacent blocks. update walks every cell, calling the
 * updatingItem, update and updatedItem hooks for each item, tallies cell states, then lets the
 * optional BlockCreator add items; getItemInStateCount and hasSpaceToDropLetter read the tallies
 * of the last completed pass. Selection changes funnel into selectionChanged, and
 * paintSelectedItems draws lines linking the selected blocks and the last touch point. Each layer
 * owns its own GridItemPool, whose debug grid checks set triggers when usesPooledItems returns
 * true.
 */
package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.arrays.ScribbleArrayUtils;
import com.solvetor.utils.reflection.ReflectedConstruction;

import java.util.Arrays;

/** A layer of grid items laid out over the cells of a game grid. */
public class GridLayer<T extends GridItem> implements Updatable, ReflectedConstruction {
    private BlockCreator blockCreator;
    private final Array<T> selectedBlocks = new Array<>();
    private float selectedLineThickness;
    /**
     * True while clearSelectionAfterBlock trims the chain, so deselectBlock defers
     * selectionChanged to a single call at the end.
     */
    private boolean updatingSelection;
	
	/**
	 * Row-major: cell (column, row) is at column + row * columnCount, e.g. (2, 3) in a 5-column
	 * grid is index 17.
	 */
	protected final Object[] gridItemArray;
	
	/**
	 * Indexed by ItemState.getValue(), so sized one past EXPLODING's value, 6 slots. The internal
	 * array fills during update and is copied whole to the external one at the end, so readers
	 * never see a half-counted pass.
	 */
	private final int[] internalItemStateCount = new int[ItemState.EXPLODING.getValue()+1];
	private final int[] externalItemStateCount = new int[ItemState.EXPLODING.getValue()+1];
	
	public final GameGrid grid;
	
	private final int columnCount, rowCount;
	
	private final GridItemPool gridItemPool = new GridItemPool();
	
	public GridLayer(GameGrid grid) {
		this.grid = grid;
		columnCount = grid.getColumnCount();
		rowCount = grid.getRowCount();
		gridItemArray = new Object[grid.getColumnCount() * grid.getRowCount()];
	}

    public BlockCreator getBlockCreator() {
        return blockCreator;
    }

    public void setBlockCreator(BlockCreator blockCreator) {
        this.blockCreator = blockCreator;
    }

	public void initialise() {
		
	}
	
	public int getColumnCount() {
	    return columnCount;
	}
	
	public int getRowCount() {
	    return grid.getRowCount();
	}

    public Array<T> getSelectedBlocks() {
        return selectedBlocks;
    }

    public void selectBlock(T gridItem) {
        boolean isSelectable = gridItem instanceof Selectable;

        // Items that do not implement Selectable are always selectable and get no callback.
        if (isSelectable && !((Selectable) gridItem).canSelect()) {
            return;
        }

        // Compared by identity; reselecting a block already in the chain changes nothing and fires
        // no selectionChanged.
        if (selectedBlocks.contains(gridItem, true)) {
            return;
        }


        selectedBlocks.add(gridItem);
        if (isSelectable) {
            ((Selectable) gridItem).selected();
        }
        selectionChanged();
    }

    public void deselectBlockHelper(GridItem item) {
        deselectBlock((T)item);
    }

    public void deselectBlock(T blockToDeselect) {
        selectedBlocks.removeValue(blockToDeselect, true);
        if (blockToDeselect instanceof Selectable) {
            ((Selectable) blockToDeselect).deselected();
        }

        if (!updatingSelection) {
            selectionChanged();
        }
    }

    public void deselectAll() {
        for (int i=0; i<selectedBlocks.size; i++) {
            if (selectedBlocks.get(i) instanceof Selectable) {
                ((Selectable) selectedBlocks.get(i)).deselected();
            }
        }

        selectedBlocks.clear();
        selectionChanged();
    }
	
	@SuppressWarnings("unchecked")
	public T get(int columnIndex, int rowIndex) {
		// No range check, so indices must lie in the grid: column 5 of row 0 in a 5-column grid
		// reads cell (0, 1).
		return (T) gridItemArray[columnIndex + rowIndex * columnCount];
	}

	/** Return item at the columnIndex, row; if the index is out of range, null is returned. */
    @SuppressWarnings("unchecked")
    public T getChecked(int columnIndex, int rowIndex) {
        if (columnIndex < 0 || columnIndex > columnCount-1 || rowIndex < 0 || rowIndex > rowCount-1) {
            return null;
        }

        return (T) gridItemArray[columnIndex + rowIndex * columnCount];
    }

    /** Set an item at the columnIndex, row. */
	public void set(int columnIndex, int rowIndex, GridItem item) {
		gridItemArray[columnIndex + columnCount * rowIndex] = item;

        // Recording the indices on the item lets GridItemPool.release and isAdjacentToLastBlock
        // find its cell later.
        if (item != null) {
            item.setRowIndex(rowIndex);
            item.setColumnIndex(columnIndex);
        }

		if (gridItemPool.isDebug && usesPooledItems()) {
			gridItemPool.checkGrid(this);
		}
	}
	
	public int getItemInStateCount(ItemState state) {
		return externalItemStateCount[state.getValue()];
	}
	
	@Override
	public boolean update (float delta) {
		clearItemStateCountArray();
		
		boolean result = false;
        T gridItem;

		for (int rowNum = 0; rowNum < getRowCount(); rowNum++) {
		    for (int columnNum = 0; columnNum < getColumnCount(); columnNum++) {
                gridItem = get(columnNum, rowNum);

                if (gridItem != null) {
                    // Non-short-circuit | so all three calls run for every item even after result
                    // becomes true; result is true if any of them reported true.
                    result = result | updatingItem(gridItem) | gridItem.update(delta) | updatedItem(gridItem);
                }

                // Counted for every cell, including empty ones, which getState reports as
                // INACTIVE.
                internalItemStateCount[getState(columnNum, rowNum).getValue()] ++;
            }
		}
		
		System.arraycopy(internalItemStateCount, 0, externalItemStateCount, 0, internalItemStateCount.length);

        if (blockCreator != null) {
            // Runs after the tally is published, so the creator sees counts for this pass.
            result |= blockCreator.update(delta);
        }
		
		return result;
	}

	protected boolean updatingItem(T gridItem) {
	    return false;
    }

    protected boolean updatedItem(T gridItem) {
	    return false;
    }

	private void clearItemStateCountArray() {
		ScribbleArrayUtils.setArrayValues(internalItemStateCount, 0);
	}
	
	/** Paint the contents of this layer. */
	public void paint(ScribbleSpriteBatch spriteBatch, float delta) {
		Object item;
		
		for (int i = 0; i < gridItemArray.length; i++) {
			item = gridItemArray[i];

			if (item != null) {
				((GridItem) item).paint(spriteBatch, delta);
			}
		}
	}

    /** If the block at columnIndex, rowIndex is adjacent to the last block selected, or if it is the first block being
     * selected, it is selected. */
    protected void selectBlockIfAdjacentOrNew(int columnIndex, int rowIndex) {
        T gridItem = get(columnIndex, rowIndex);
        if (gridItem == null) {
            return;
        }

        if (getSelectedBlocks().size == 0) {
            selectBlock(gridItem);
        } else if (blockAlreadySelected(gridItem)) {
            // Touching a block already in the chain trims the chain back to it rather than
            // reselecting it.
            clearSelectionAfterBlock(gridItem);
        } else if (isAdjacentToLastBlock(gridItem)) {
            selectBlock(gridItem);
        }
    }

    public boolean blockAlreadySelected(T gridItem) {
        return getSelectedBlocks().contains(gridItem, true);
    }

    public void clearSelectionAfterBlockHelper(GridItem item) {
        clearSelectionAfterBlock((T)item);
    }

    public void clearSelectionAfterBlock(T gridItem) {
        // Touching the current last block is a no-op and fires no selectionChanged.
        if (selectedBlocks.get(selectedBlocks.size-1) == gridItem) {
            return;
        }

        try {
            updatingSelection = true;

            // Example: chain [A, B, C, D] and gridItem B pops D then C, leaving [A, B]; if
            // gridItem is not in the chain nothing is removed but selectionChanged still fires
            // once in finally.
            for (int i=selectedBlocks.size-1; i>=0; i--) {
                if (selectedBlocks.get(i) == gridItem) {
                    while (selectedBlocks.get(selectedBlocks.size-1) != gridItem) {
                        deselectBlock(selectedBlocks.get(selectedBlocks.size-1));
                    }
                    break;
                }
            }
        } finally {
            updatingSelection = false;
            selectionChanged();
        }
    }

    protected boolean isAdjacentToLastBlock(T gridItem) {
        GridItem lastSelectedBlock = selectedBlocks.get(selectedBlocks.size-1);
        int columnIndex = lastSelectedBlock.getColumnIndex();
        int rowIndex = lastSelectedBlock.getRowIndex();

        // Clamped 3x3 window around the last block, so diagonal neighbours count as adjacent; with
        // the last block at (0, 4) in a 5x5 grid, columns 0 to 1 and rows 3 to 4 are searched.
        int startX = Math.max(columnIndex-1, 0);
        int endX = Math.min(columnIndex+1, grid.getColumnCount()-1);
        int startY = Math.max(rowIndex-1, 0);
        int endY = Math.min(rowIndex+1, grid.getRowCount()-1);

        for (int searchX=startX; searchX<=endX; searchX++) {
            for (int searchY=startY; searchY<=endY; searchY++) {
                if (get(searchX, searchY) == gridItem) {
                    return true;
                }
            }
        }
        return false;
    }

    public void paintSelectedItems (ScribbleSpriteBatch batch) {
        Array<T> selectedBlocks = getSelectedBlocks();
        T lastGridItem = null;

        for (int i=0; i<selectedBlocks.size; i++) {
            T selectedBlock = selectedBlocks.get(i);
            if (lastGridItem != null) {
                paintLineBetweenBlocks(batch, lastGridItem, selectedBlock);
            }
            lastGridItem = selectedBlock;
        }

        if (lastGridItem != null) {
            paintLineToTouchPoint(batch, lastGridItem);
        }
    }

    protected void paintLineToTouchPoint(ScribbleSpriteBatch batch, T gridItem) {
        paintLineBetweenPoints(batch, gridItem.getLeft() + grid.getBlockWidth() * 0.5f,
                gridItem.getBottom() + grid.getBlockHeight() * 0.5f,
                grid.getLastTouchX(), BaseScreen.getScreenHeight() - grid.getLastTouchY());
    }

    public void paintLineBetweenBlocks(ScribbleSpriteBatch batch, T startItem, T endItem) {
        paintLineBetweenPoints(batch,
                startItem.getLeft() + grid.getBlockWidth() * 0.5f, startItem.getBottom() + grid.getBlockHeight() * 0.5f,
                endItem.getLeft() + grid.getBlockWidth() * 0.5f, endItem.getBottom() + grid.getBlockHeight() * 0.5f);
    }

    private void paintLineBetweenPoints(ScribbleSpriteBatch batch, float x1, float y1, float x2, float y2) {
        float lineWidth = Vector2.dst(x1, y1, x2, y2);

        // Shifts the strip down by half its thickness so its centre line runs through (x1, y1);
        // the same shift on y2 cancels in the angle, which is atan2(y2 - y1, x2 - x1). Example:
        // (0, 0) to (3, 4) gives length 5 and about 53.13 degrees after the radian-to-degree
        // conversion below.
        float offsetY = y1 - selectedLineThickness * 0.5f;

        float angle = MathUtils.atan2(y2 - selectedLineThickness * 0.5f - offsetY, x2 - x1);


        angle = angle * 180f / MathUtils.PI;

        // Rotated about (0, half thickness) relative to (x1, offsetY), which is the start point
        // itself.
        batch.draw(BaseAssets.get().lineMiddle, x1, offsetY,
                0f, selectedLineThickness*0.5f, lineWidth, selectedLineThickness, 1f, 1f, angle);

        // Start cap, half a thickness wide, turned a further 180 degrees so it points back from
        // the start.
        batch.draw(BaseAssets.get().lineEnd, x1, offsetY, 0f, selectedLineThickness*0.5f,
                selectedLineThickness*0.5f, selectedLineThickness, 1f, 1f, angle+180f);

        // End cap drawn lineWidth to the right with origin -lineWidth, so rotating it about the
        // start point carries it to the far end of the line.
        batch.draw(BaseAssets.get().lineEnd, x1+lineWidth, offsetY, -lineWidth, selectedLineThickness*0.5f,
                selectedLineThickness*0.5f, selectedLineThickness, 1f, 1f, angle);
    }

    protected void selectionChanged() {

    }

	public void clear() {
		Arrays.fill(gridItemArray, null);
	}

    public boolean hasSpaceToDropLetter() {
        // Reads the tally from the last update, so cells emptied since then are not seen until the
        // next pass.
        return getItemInStateCount(ItemState.INACTIVE) > 0;
    }

	/** Return the state of the item at columnIndex, rowIndex. If it is null, ItemState.INACTIVE is returned. */
	public ItemState getState(int columnIndex, int rowIndex) {
		T gridItem = get(columnIndex, rowIndex);
		return gridItem == null ? ItemState.INACTIVE : gridItem.getState();
	}

    public void moveItem(int columnIndex1, int rowIndex1, int columnIndex2, int rowIndex2) {
        T gridItem = get(columnIndex1, rowIndex1);
        // After this first set the item sits in both cells, which checkGrid would reject as a
        // duplicate; checks are restored before the source cell is cleared so the final grid is
        // verified.
        getItemPool().suspendChecks = true;
        set(columnIndex2, rowIndex2, gridItem);
        getItemPool().suspendChecks = false;
        set(columnIndex1, rowIndex1, null);
    }

    public void screenResized() {
        // selectedLineThickness stays 0 until this runs, so selection lines are drawn with no
        // thickness before the first resize.
        selectedLineThickness = BaseScreen.getSize(0.05f);
    }

	public GridItemPool getItemPool() {
		return gridItemPool;
	}

    public boolean canCreateNewItem() {
        return true;
    }

    /**
     * Returning true enables GridItemPool.checkGrid after every set in debug builds.
     */
    protected boolean usesPooledItems() {
        return false;
    }
}
