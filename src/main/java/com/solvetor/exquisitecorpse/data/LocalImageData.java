package com.solvetor.exquisitecorpse.data;

import java.io.Serializable;

/**
 * The drawing tools last used on one local drawing, kept by LocalData so that DrawScreen can give
 * them back when the drawing is opened again.
 */
public class LocalImageData implements Serializable
{
    /**
     * The colour as RGBA8888. 0 means nothing was saved for the drawing.
     */
    public int rgbaColour;
    public float lineSize;
    public int layerIndex;
}
