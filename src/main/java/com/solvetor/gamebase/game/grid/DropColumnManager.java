/*
 * Chooses the column the next dropped item goes into. Each column is scored by counting its cells
 * that are not INACTIVE, with disabled and occupied cells both counting. Every column sharing the
 * lowest score is marked. A cursor then bounces between the first and last column until it lands
 * on a marked column. Cursor position and direction persist across calls, so repeated drops sweep
 * across tied columns instead of always taking the leftmost one.
 */
package com.solvetor.gamebase.game.grid;

public class DropColumnManager {

    private GridLayer gridLayer;
    private boolean[] lowestColumnsResult;
    private int dropColumn = 0;
    private int momentum = 0;

    public DropColumnManager(GridLayer gridLayer) {
        this.gridLayer = gridLayer;
        lowestColumnsResult = new boolean[gridLayer.getColumnCount()];
    }

    public int getLowestDropColumn() {
        // Returns -1 early when the layer reports no room at all.
        if (!gridLayer.hasSpaceToDropLetter()) {
            return -1;
        }

        boolean[] lowestColumns = getLowestColumns();
        for (int i = 0; i < gridLayer.getColumnCount() * 2; i++) { //*2 because it will move its way up to the max column, then start moving down.
            if (lowestColumns[dropColumn]) {
                return dropColumn;
            }
            moveDropColumn();
        }

        return -1; //No space to drop new letter.
    }

    /**
     * The direction flips at the edges, so with 4 columns and momentum 1, moving from column 2 to
     * 3 sets momentum to -1 and the next move goes back to 2; the initial momentum of 0 means the
     * first call from column 0 only sets momentum to 1 without moving.
     */
    private void moveDropColumn() {
        dropColumn += momentum;
        if (dropColumn == 0) {
            momentum = 1;
        }
        else if (dropColumn == gridLayer.getColumnCount() - 1) {
            momentum = -1;
        }
    }

    /**
     * Example: scores [2,1,1,3] mark columns 1 and 2. The result array is shared across calls, but
     * the first column always beats the starting MAX_VALUE, which clears the marks left from the
     * previous call.
     */
    private boolean[] getLowestColumns() {
        int bestScore = Integer.MAX_VALUE;

        for (int columnX = 0; columnX < gridLayer.getColumnCount(); columnX++) {
            int occupiedSpaces = 0;
            int disabledSpaces = 0;
            for (int row = 0; row < gridLayer.getRowCount(); row++) {
                ItemState state = gridLayer.getState(columnX, row);
                if (state == ItemState.DISABLED) {
                    disabledSpaces++;
                }
                else if (state != ItemState.INACTIVE) {
                    occupiedSpaces++;
                }
            }

            int colValue = occupiedSpaces + disabledSpaces;
            if (colValue < Integer.MAX_VALUE) {
                if (colValue < bestScore) {
                    clearLowestColumnsResult();
                    lowestColumnsResult[columnX] = true;
                    bestScore = colValue;
                }
                else if (colValue == bestScore) {
                    lowestColumnsResult[columnX] = true;
                }
            }
        }

        return lowestColumnsResult;
    }

    private void clearLowestColumnsResult() {
        for (int i = 0; i < lowestColumnsResult.length; i++) {
            lowestColumnsResult[i] = false;
        }
    }

}
