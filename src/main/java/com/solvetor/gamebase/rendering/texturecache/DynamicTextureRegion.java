/*
 * A texture region inside a cache buffer that also records the padding around its content and a
 * disposed flag, which the owning cache sets when it clears its buffers. The unpadded sizes
 * subtract that padding from the region's pixel size.
 */
package com.solvetor.gamebase.rendering.texturecache;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DynamicTextureRegion extends TextureRegion
{

	public float padLeft, padRight, padTop, padBottom;

	public boolean disposed = false;

	public DynamicTextureRegion(Texture texture, float u, float v, float u1, float v1)
	{
		super(texture, u, v, u1, v1);
	}

	public DynamicTextureRegion(Texture texture, float u, float v, float u1, float v1, float padLeft, float padRight, float padTop, float padBottom)
	{
		super(texture, u, v, u1, v1);
		this.padLeft = padLeft;
		this.padRight = padRight;
		this.padTop = padTop;
		this.padBottom = padBottom;
	}

	public float getUnpaddedWidth()
	{
		// For example, a 140-pixel-wide region with 20 padding on each side gives 100.
		return getRegionWidth() - padLeft - padRight;
	}

	public float getUnpaddedHeight()
	{
		return getRegionHeight() - padTop - padBottom;
	}

	public void setDisposed()
	{
		disposed = true;
	}

	public boolean isDisposed()
	{
		return disposed;
	}
}
