/*
 * Chooses the column for the next rising drop: it marks the columns whose unbroken run of INACTIVE
 * cells from row 0 reaches furthest, then sweeps dropColumn back and forth across the grid until
 * it lands on a marked column.
 */
package com.solvetor.gamebase.game.grid;

public class RisingColumnManager {
    private GridLayer gridLayer;

    private int dropColumn = 0;
    /**
     * Starts at 0, so the first move leaves dropColumn at 0 and only sets momentum to 1.
     */
    private int momentum = 0;
    private boolean[] highestColumnsResult;

    public RisingColumnManager(GridLayer gridLayer) {
        this.gridLayer = gridLayer;
        highestColumnsResult = new boolean[gridLayer.getColumnCount()];
    }

    public int getHighestColumn() {
        if (!gridLayer.hasSpaceToDropLetter()) {
            return -1;
        }

        boolean[] highestColumns = getHighestColumns();

        for (int i=0; i<gridLayer.getColumnCount()*2; i++) {
            if (highestColumns[dropColumn]) {
                return dropColumn;
            }

            moveDropColumn();
        }

        return -1;
    }

    private void moveDropColumn() {
        dropColumn += momentum;

        // Momentum reverses at either edge: with 4 columns the column visits 0, 1, 2, 3, 2, 1, 0.
        if (dropColumn == 0) {
            momentum = 1;
        } else if (dropColumn == gridLayer.getColumnCount()-1) {
            momentum = -1;
        }
    }

    private boolean[] getHighestColumns() {
        int highestY = Integer.MIN_VALUE;
        clearHighestColumnsResult();

        for (int i=0; i<gridLayer.getColumnCount(); i++) {
            int gatheredY = Integer.MIN_VALUE;

            for (int j=0; j<gridLayer.getRowCount(); j++) {
                if (gridLayer.getState(i, j) == ItemState.INACTIVE) {
                    // gatheredY ends as the last row of the INACTIVE run; a column whose row 0 is
                    // not INACTIVE keeps MIN_VALUE and is never marked. Example: runs ending at
                    // rows 2 and 4 mark only the second column; equal runs mark both.
                    gatheredY = j;
                } else {
                    break;
                }
            }

            if (gatheredY > Integer.MIN_VALUE) {
                if (gatheredY > highestY) {
                    clearHighestColumnsResult();
                    highestColumnsResult[i] = true;

                    highestY = gatheredY;
                } else if (gatheredY == highestY) {
                    highestColumnsResult[i] = true;
                }
            }
        }

        return highestColumnsResult;
    }

    private void clearHighestColumnsResult() {
        for (int i=0; i<highestColumnsResult.length; i++) {
            highestColumnsResult[i] = false;
        }
    }
}
