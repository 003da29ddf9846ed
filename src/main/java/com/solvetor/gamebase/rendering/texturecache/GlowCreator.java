/*
 * Builds soft glow images in a chain of frame buffers. The caller draws the source image into a
 * padded spot in the temp-1 cache. A glow shader copies it into temp-2, and two additive blur
 * passes, horizontal then vertical, draw it into the target cache. Both temp caches are then
 * wiped. The singleton keeps the draw location and batch between calls, so the order must be
 * getDrawLocation, then beginFrameBuffer, then the caller's drawing, then
 * createGlowRegionAndEndDrawing.
 */
package com.solvetor.gamebase.rendering.texturecache;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.ScribbleMath;

//Singleton
public class GlowCreator
{

	private static GlowCreator instance;

	private ScribbleSpriteBatch fbSpriteBatch;

	private final Rectangle drawLocation;

	private GlowCreator()
	{
		drawLocation = new Rectangle();
	}

	public static float getPadding()
	{
		// Padding scales with the short screen edge; a short edge of 1080 gives about 20 pixels.
		return BaseScreen.getShortEdge() * 0.018518519f;
	}

	public static GlowCreator get()
	{
		if(instance == null)
		{
			instance = new GlowCreator();
		}
		return instance;
	}

	//returns the cached glow for the control, creating it in the "game" cache when missing or disposed
	public static DynamicTextureRegion getBaseControlGlow(ScribbleSpriteBatch fbWrapperBatch, BaseControl baseControl, TextureRegion textureRegion)
	{
		// The control object itself is the key. The glow is rebuilt when it is missing or when a
		// wipe has marked it disposed.
		DynamicTextureRegion region = GlCache.getTextureCache("game").getRegion(baseControl);
		if(region == null || region.isDisposed())
		{
			GlowCreator glowCreator = get();

			Rectangle drawLocation = glowCreator.getDrawLocation(baseControl.getWidth(), baseControl.getHeight());

			ScribbleSpriteBatch spriteBatch = glowCreator.beginFrameBuffer(fbWrapperBatch);

			spriteBatch.setShader(null);

			spriteBatch.draw(textureRegion, drawLocation.x, drawLocation.y, drawLocation.width, drawLocation.height);

			// Size 3, alpha 0.6 and radius 3 are given before screen scaling.
			region = glowCreator.createGlowRegionAndEndDrawing(baseControl, "game",3, 0.6f, 3);
		}
		return region;
	}

	//reserves space in temp cache 1 and returns the location inside the padding
	public Rectangle getDrawLocation(float areaWidth, float areaHeight)
	{

		// Copied into this object's own rectangle because the cache overwrites its returned
		// rectangle on the next call. The shift puts the content inside the margin: a spot at (2,
		// 2) with padding 20 draws at (22, 22).
		drawLocation.set(getTempCache1().getDrawLocation(areaWidth, areaHeight, getPadding(), getPadding(), getPadding(), getPadding()));
		drawLocation.x += getPadding();
		drawLocation.y += getPadding();
		return drawLocation;
	}

	private void wipeTempCaches(SpriteBatch previousSpriteBatch)
	{
		getTempCache1().wipe(previousSpriteBatch);
		getTempCache2().wipe(previousSpriteBatch);
	}

	public ScribbleSpriteBatch beginFrameBuffer(ScribbleSpriteBatch fbWrapperBatch)
	{
		fbSpriteBatch = getTempCache1().beginFrameBuffer(fbWrapperBatch);
		return fbSpriteBatch;
	}

	private DynamicTextureCache getTempCache1()
	{
		// Since the default size is the long edge, the requested size resolves to the long edge.
		return GlCache.getTextureCache("temp-1", Math.max(DynamicTextureCache.getDefaultTextureSize() / 4, BaseScreen.getLongEdge()));
	}

	private DynamicTextureCache getTempCache2()
	{
		return GlCache.getTextureCache("temp-2", Math.max(DynamicTextureCache.getDefaultTextureSize() / 4, BaseScreen.getLongEdge()));

	}

	public DynamicTextureRegion createGlowRegionAndEndDrawing(Object cacheKey, String cacheToUse, float size, float alpha, float radius)
	{
		size *= BaseScreen.getScaling();
		radius *= BaseScreen.getScaling();

		// The size is kept at 1 or more.
		size = ScribbleMath.max(1f, size);

		DynamicTextureCache tempCache1 = getTempCache1();
		DynamicTextureCache tempCache2 = getTempCache2();

		// The region covers the whole padded spot; for example, a 100×50 control with padding 20
		// gives a 140×90 region. Creating it also advances the temp-1 cursor.
		DynamicTextureRegion firstPassRegion = tempCache1.createRegion(null, drawLocation.x - getPadding(), drawLocation.y - getPadding(), drawLocation.width + getPadding() * 2, drawLocation.height + getPadding() * 2, 0, 0, 0, 0);
		Rectangle secondPassDrawLocation = tempCache2.getDrawLocation(drawLocation.width + getPadding() * 2, drawLocation.height + getPadding() * 2, 0, 0, 0, 0);

		// Read before endFrameBuffer below clears the current buffer.
		int offscreenBufferWidth = tempCache1.getCurrentFrameBuffer().getWidth();

		int offscreenBufferHeight = tempCache1.getCurrentFrameBuffer().getHeight();

		// Ending temp-1 restarts the caller's batch, and beginning temp-2 pauses it again.
		fbSpriteBatch = tempCache2.beginFrameBuffer(tempCache1.endFrameBuffer());

		//PASS 1 - GLOW into temp cache 2
		fbSpriteBatch.setShader(GlCache.getShaders().getGlow());

		// With a 1920 buffer and a scaled size of 3, the uniform is 640. Uniforms can be set here
		// because setShader on a drawing batch binds the program.
		GlCache.getShaders().getGlow().setUniformf("width", offscreenBufferWidth / size);
		GlCache.getShaders().getGlow().setUniformf("height", offscreenBufferHeight / size);

		fbSpriteBatch.draw(firstPassRegion, secondPassDrawLocation.x, secondPassDrawLocation.y, secondPassDrawLocation.width, secondPassDrawLocation.height);
		DynamicTextureRegion secondPassRegion = tempCache2.createRegion(null, secondPassDrawLocation);

		SpriteBatch previousSpriteBatch = tempCache2.endFrameBuffer();

		DynamicTextureCache fbWrapper = GlCache.getTextureCache(cacheToUse);

        Rectangle targetDrawLocation = fbWrapper.getDrawLocation(drawLocation.width + getPadding() * 2, drawLocation.height + getPadding() * 2, 0, 0, 0, 0);

		//PASS 2 - additive horizontal and vertical blur into the target cache
		fbSpriteBatch = fbWrapper.beginFrameBuffer(previousSpriteBatch);
		// The blend is additive: each pass adds the source scaled by its alpha, for example 0.6,
		// onto whatever is already in the target.
		fbSpriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		fbSpriteBatch.setColor(1, 1, 1, alpha);
		fbSpriteBatch.setShader(GlCache.getShaders().getBlur());
		GlCache.getShaders().getBlur().setUniformf("dir", 1, 0);
		GlCache.getShaders().getBlur().setUniformf("resolution", offscreenBufferWidth);
		GlCache.getShaders().getBlur().setUniformf("radius", radius);
		fbSpriteBatch.draw(secondPassRegion, targetDrawLocation.x, targetDrawLocation.y, targetDrawLocation.width, targetDrawLocation.height);

		// The flush draws the horizontal pass before the direction uniform changes; without it,
		// both draws would share the last direction.
		fbSpriteBatch.flush();
		GlCache.getShaders().getBlur().setUniformf("dir", 0f, 1f);
		fbSpriteBatch.draw(secondPassRegion, targetDrawLocation.x, targetDrawLocation.y, targetDrawLocation.width, targetDrawLocation.height);
		fbSpriteBatch.flush();
		//restore the default blend function and colour
		fbSpriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		fbSpriteBatch.setColor(Color.WHITE);
		// Ending the target restarts the caller's batch, and wiping the temp caches drops the
		// intermediate regions while pausing that batch during the clear.
		wipeTempCaches(fbWrapper.endFrameBuffer());

		return fbWrapper.createRegion(cacheKey, targetDrawLocation);
	}

	public void CreateFrameBuffers()
	{
		// Requests both temp caches ahead of the first glow, with the same sizes used later.
		getTempCache1();
		getTempCache2();
	}

}
