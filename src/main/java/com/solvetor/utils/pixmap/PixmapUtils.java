package com.solvetor.utils.pixmap;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * <p>
 * Functions that operate on Pixmaps.
 * </p>
 */

public class PixmapUtils
{
	
	/**
	 * Mirrors a Pixmap horizontally in place, processing the rows from the top and bottom towards the middle.
	 * 
	 * @param pPixmap	The Pixmap to flip.
	 */
	public static void flipPixmap(Pixmap pPixmap)
	{
		int w = pPixmap.getWidth();
		int h = pPixmap.getHeight();

		// Without blending, drawPixel writes the swapped value including alpha instead of
		// compositing it over the pixel already there.
		pPixmap.setBlending(Pixmap.Blending.None);
		int p1;
		for (int i = 0;	i<((h+1)/2); i++)
		{
		
			for(int j=0; (j<w/2); j++)
			{
				// Each pass swaps column j with column w-j-1, once in row i and once in row h-i-1.
				p1 = pPixmap.getPixel(j, i);
				pPixmap.drawPixel(j, i, pPixmap.getPixel(w-j-1, i));
				pPixmap.drawPixel(w-j-1, i, p1);
			
				if (h-i-1 != i)
				{
					p1 = pPixmap.getPixel(j, h-i-1);
					pPixmap.drawPixel(j, h-i-1, pPixmap.getPixel(w-j-1, h-i-1));
					pPixmap.drawPixel(w-j-1, h-i-1, p1);
				}
			}
		}
	
		pPixmap.setBlending(Pixmap.Blending.SourceOver);

	}
}
