/*
 * Item contract for the delete flow: toggling selection and deleting the image.
 */
package com.solvetor.exquisitecorpse.controls;

public interface ISelectableImage
{
    void setSelected(boolean selected);
    void deleteImage();
}
