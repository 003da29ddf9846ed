/*
 * List contract that lets the delete dialog read the selected items, deselect all of them, and
 * remove one.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.utils.Array;

public interface ISelectableImageList
{
    Array<ISelectableImage> getSelectedItems();
    void deselectAll();
    void removeItem(ISelectableImage image);
}
