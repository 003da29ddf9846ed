/*
 * Draws text with a distance-field shader in up to three passes: an optional drop shadow, an
 * optional stroke, then the fill. It can also render each string once into a shared frame-buffer
 * texture cache, so later draws are a single textured quad. drawTextWithKey is the entry point: it
 * lays the text out, measures its true glyph bounds with getTextRect, fills the cache through
 * drawToCache when the key has no region, and then draws the region with drawFromCache, scaled by
 * fade. Any exception on the cached path turns caching off for the instance, and the text is then
 * drawn directly through preDrawSetup and the private drawText.
 */
package com.solvetor.gamebase.rendering.fonts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.NumberUtils;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.colour.ColourUtils;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureCache;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.errorhandling.ErrorHandler;

public class StrokeFontHelper extends BitmapFontHelper
{
	public static final String								UNIFORM_BOLDNESS						= "u_boldness",
																UNIFORM_SMOOTHING						= "u_smoothing";

	/**
	 * Shared result of getTextRect, overwritten on every call, so callers must read it before
	 * measuring again.
	 */
	private final Rectangle									getTextRectResult						= new Rectangle();
	
	/**
	 * strokeSize plus boldness feeds the shader's boldness uniform for the shadow and stroke
	 * passes, and boldness alone is used for the fill once a stroke was drawn.
	 */
	public float											strokeSize, boldness;
	/**
	 * originalBatchColor is scratch space that saves the batch tint around a cached draw.
	 */
	public Color											strokeColour							= new Color(Color.CLEAR), originalBatchColor = new Color(Color.WHITE);

	/**
	 * Set to false after any failure on the cached path; nothing shown sets it back, so the
	 * instance draws directly from then on.
	 */
	private boolean											cacheEnabled							= true;

	/**
	 * Multiplier applied to every colour channel at draw time, so 0.5 halves both alpha and
	 * premultiplied RGB.
	 */
	private float											fade									= 1;

	/**
	 * Name used to look up this helper's texture cache in GlCache.
	 */
	private final String									cacheName;

	public StrokeFontHelper(String cacheName)
	{
		super();
		
		this.cacheName = cacheName;
	}

	public static class Settings extends BitmapFontHelper.Settings
	{
		/**
		 * Defaults are no extra boldness, a stroke of 0.18 and an opaque white stroke.
		 */
		protected float										boldness								= 0.0f, strokeSize = 0.18f;
		protected Color										strokeColour							= new Color(0xFFFFFFFF);

		private float										fade									= 1;

		public float getFade()
		{
			return fade;
		}

		public void setFade(float fade)
		{
			this.fade = fade;
		}

		@Override
		public StrokeFontHelper getDrawer()
		{
			return (StrokeFontHelper) drawer;
		}

		@Override
		public StrokeFontHelper set()
		{
			return (StrokeFontHelper) drawer.setSettings(this);
		}
	}

	/**
	 * Builds a fresh Settings, whose fade stays at its default of 1.
	 */
	public static Settings CreateSettings(StrokeFontHelper drawer, BitmapFont font, float size, float boldness, Color colour, Color dropShadowColour, float dropShadowX, float dropShadowY, float strokeSize, Color strokeColour)
	{
		return setSettings(drawer, font, size, boldness, colour, dropShadowColour, dropShadowX, dropShadowY, strokeSize, strokeColour, new Settings());
	}

	/**
	 * Colours are copied with set, so later changes to the caller's Color objects do not affect
	 * the settings; fade is left unchanged.
	 */
	public static Settings setSettings(StrokeFontHelper drawer, BitmapFont font, float size, float boldness, Color colour, Color dropShadowColour, float dropShadowX, float dropShadowY, float strokeSize, Color strokeColour, Settings settings)
	{
		settings.drawer = drawer;
		settings.font = font;
		settings.boldness = boldness;
		settings.size = size;
		settings.colour.set(colour);
		settings.dropShadowColour.set(dropShadowColour);
		settings.dropShadowXOffset = dropShadowX;
		settings.dropShadowYOffset = dropShadowY;
		settings.strokeSize = strokeSize;
		settings.strokeColour.set(strokeColour);

		return settings;
	}

	public float getFade()
	{
		return fade;
	}

	public void setFade(float fade)
	{
		this.fade = fade;
	}
	
	public DynamicTextureCache getTextureCache()
	{
		return GlCache.getTextureCache(cacheName);
	}

	@Override
	public void makeGrayscale()
	{
		// Stroke and shadow colours are converted here, before the base class handles its own
		// colours.
		ColourUtils.setGrayScale(strokeColour);
		ColourUtils.setGrayScale(dropShadowColour);
		super.makeGrayscale();
	}

	protected void setupFinalDraw(SpriteBatch batch)
	{
		// Resets the font colour to the original and then premultiplies it by fade, for example
		// alpha 1 at fade 0.4 gives RGBA scaled to 0.4.
		font.setColor(originalColour);
		font.getColor().mul(fade);
	}

	public DynamicTextureRegion getFromCache(ScribbleSpriteBatch batch, CharSequence s, float wrapWidth, int align, boolean wrap)
	{
		// The key depends on the current size and colours, so this must be called after those are
		// set.
		return getFromCacheWithKey(batch, getKey(s), s, wrapWidth, align, wrap);
	}

	public DynamicTextureRegion getFromCacheWithKey(ScribbleSpriteBatch batch, Object key, CharSequence s, float wrapWidth, int align, boolean wrap)
	{
		// Lays out and renders only on a miss, and does not check canAddToCache before drawing.
		DynamicTextureRegion region = getTextureCache().getRegion(key);

		if (region == null)
		{
			glyphLayout.setText(font, s, font.getColor(), wrapWidth, align, wrap);
			region = drawToCache(batch, s, wrapWidth, align, wrap, getTextRect(glyphLayout), key);
		}

		return region;
	}
	
	public DynamicTextureRegion getFromCacheWithKeyNoDraw(Object key)
	{
		// Returns null when nothing is cached for the key.
		return getTextureCache().getRegion(key);
	}

	public GlyphLayout drawTextWithKey(SpriteBatch batch, Object key, CharSequence s, float x, float y)
	{
		// Defaults to the screen's long edge as wrap width, left alignment, no wrapping and cached
		// drawing.
		return drawTextWithKey(batch, key, s, x, y, BaseScreen.getLongEdge(), Align.left, false, true);
	}

	public GlyphLayout drawTextWithKey(SpriteBatch batch, Object key, CharSequence s, float x, float y, float wrapWidth, int align, boolean wrap)
	{
		return drawTextWithKey(batch, key, s, x, y, wrapWidth, align, wrap, true);
	}

	public GlyphLayout drawTextWithKey(SpriteBatch batch, Object key, CharSequence s, float x, float y, float wrapWidth, int align, boolean wrap, boolean cached)
	{
		// Empty or null text still leaves glyphLayout in a valid empty state, so callers can read
		// its size.
		if (s == null || s.length() == 0)
		{
			glyphLayout.setText(font, "");
			return glyphLayout;
		}
		else if (cached && cacheEnabled)
		{
			// drawToCache restores fade only when it completes, so this copy puts fade back if
			// rendering throws midway.
			float savedFade = fade;
			try
			{
				glyphLayout.setText(font, s, font.getColor(), wrapWidth, align, wrap);

				Rectangle textRect = getTextRect(glyphLayout);

				// Text too large for the cache skips this block and falls through to the direct
				// draw below.
				if (getTextureCache().canAddToCache(glyphLayout.width, textRect.height, fontData.padLeft, fontData.padTop, fontData.padBottom, fontData.padRight))
				{
					DynamicTextureRegion region = getTextureCache().getRegion(key);

					if (region == null)
					{
						region = drawToCache(batch, s, wrapWidth, align, wrap, textRect, key);
					}

					originalBatchColor.set(batch.getColor());
					// The cached texture was rendered at fade 1 with premultiplied colours, so
					// tinting every channel by fade scales it the same way a direct draw would.
					batch.setColor(fade, fade, fade, fade);

					// Passes the top edge of the text, which drawFromCache turns back into the
					// quad's bottom by subtracting height and bottom padding.
					drawFromCache(batch, x, y + textRect.y + textRect.height + fontData.ascent + fontData.padBottom, textRect.width, textRect.height, wrapWidth, align, region);
					batch.setColor(originalBatchColor);
				
					return glyphLayout;
				}
			}
			catch (Exception e)
			{
				ErrorHandler.logError(e, true);
				fade = savedFade;

				try
				{
					// Cleanup failures are swallowed so that the fallback draw below still runs.
					getTextureCache().disposeBuffers();
				}
				catch (Exception e2){}
				
				cacheEnabled = false;

				// The batch is restarted if it is not drawing, because the direct draw below needs
				// an active batch.
				if (!batch.isDrawing())
				{
					batch.begin();
				}
			}
		}

		preDrawSetup(batch);
		glyphLayout = drawText(x, y, s, wrapWidth, align, wrap, batch);
		// Clears the custom shader so that later batch users get the default one.
		batch.setShader(null);

		return glyphLayout;
	}

	@Override
	public GlyphLayout drawText(SpriteBatch batch, CharSequence s, float x, float y, float wrapWidth, int align, boolean wrap, boolean cached)
	{
		return drawTextWithKey(batch, getKey(s), s, x, y, wrapWidth, align, wrap, cached);
	}

	public long getKey(CharSequence s)
	{
		// The key packs the string's hash into the high 32 bits and a hash of size, stroke
		// colour and font colour into the low 32, each colour combined separately. Changing
		// size or either colour therefore selects a different cache entry.
		int low = 31 * (31 * NumberUtils.floatToIntBits(currentSize) + strokeColour.toIntBits()) + font.getColor().toIntBits();
		// The mask stops a negative low hash from sign-extending over the string hash in the high
		// bits.
		return ((long) s.hashCode()) << 32 | (low & 0xFFFFFFFFL);
	}

	private DynamicTextureRegion drawToCache(SpriteBatch batch, CharSequence s, float wrapWidth, int align, boolean wrap, Rectangle textRect, Object key)
	{
		float oldFade = fade;
		// The cache always holds the text at full strength; fade is applied later through the
		// batch colour.
		fade = 1;

		DynamicTextureCache cache = getTextureCache();

		// Layout the text then copy it to a texture.
		Rectangle drawLocation = cache.getDrawLocation(textRect.width, textRect.height, fontData.padLeft, fontData.padTop, fontData.padBottom, fontData.padRight);
		SpriteBatch spriteBatch = cache.beginFrameBuffer(batch);

		preDrawSetup(spriteBatch);

		// Premultiplied blending, matching colours that drawText has already multiplied by alpha.
		spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// With width 100, pads 4 and 4 and wrapWidth 300, gap is -192. Centered text then starts
		// at location x - 96 + 100 = x + 4, and right-aligned text at x - 192 - 4 + 200 = x + 4,
		// so every alignment puts the glyphs just inside the left padding.
		float gap = textRect.width + fontData.padLeft + fontData.padRight - wrapWidth;

		if (align == Align.center)
		{
			glyphLayout = drawText(drawLocation.x + gap * 0.5f, drawLocation.y - textRect.y - fontData.ascent, s, wrapWidth, align, wrap, spriteBatch);
		}
		else if (align == Align.right)
		{
			glyphLayout = drawText(drawLocation.x + gap - fontData.padRight, drawLocation.y - textRect.y - fontData.ascent, s, wrapWidth, align, wrap, spriteBatch);
		}
		else
		{
			glyphLayout = drawText(drawLocation.x + fontData.padLeft, drawLocation.y - textRect.y - fontData.ascent, s, wrapWidth, align, wrap, spriteBatch);
		}

		cache.endFrameBuffer();

		// Region bounds exclude the padding, and the padding is stored separately so drawFromCache
		// can add it back.
		DynamicTextureRegion region = cache.createRegion(key, drawLocation.x, drawLocation.y, textRect.width, textRect.height, fontData.padLeft, fontData.padTop, fontData.padBottom, fontData.padRight);

		fade = oldFade;

		return region;
	}

	/**
	 * Expands the quad by the padding on every side. Center and right alignment shift x within
	 * wrapWidth the same way font.draw would, for example (300 - 100) * 0.5 = 100 for centered
	 * text.
	 */
	public void drawFromCache(SpriteBatch batch, float x, float y, float width, float height, float wrapWidth, int align, DynamicTextureRegion region)
	{
		if (align == Align.center)
			batch.draw(region, x + (wrapWidth - width) * 0.5f - fontData.padLeft, y - height - fontData.padBottom, width + fontData.padLeft + fontData.padRight, height + fontData.padTop + fontData.padBottom);
		else if (align == Align.right)
			batch.draw(region, x + wrapWidth - width - fontData.padLeft, y - height - fontData.padBottom, width + fontData.padLeft + fontData.padRight, height + fontData.padTop + fontData.padBottom);
		else
			batch.draw(region, x - region.padLeft, y - height - region.padBottom, width + fontData.padLeft + fontData.padRight, height + fontData.padTop + fontData.padBottom);
	}

	/**
	 * Height spans from the tallest glyph top in the first line down to the lowest glyph bottom in
	 * the last line, offset by that line's y, minus the vertical padding. With no runs, height
	 * becomes negative line height minus the padding.
	 */
	public Rectangle getTextRect(GlyphLayout layout)
	{
		// Get the actual layout top and bottom, not just the line heights.
		float height = -font.getLineHeight(), minYOffset = 0;

		if (layout.runs.size > 0)
		{
			GlyphRun run = layout.runs.get(0);

			for (int j = 0, j2 = run.glyphs.size; j < j2; j++)
			{
				Glyph glyph = run.glyphs.get(j);

				float top = (glyph.yoffset + glyph.height) * font.getScaleY();

				// Starting from negative line height means any glyph top wins the max.
				height = Math.max(top, height);
			}

			run = layout.runs.get(layout.runs.size - 1);

			for (int j = 0, j2 = run.glyphs.size; j < j2; j++)
			{
				Glyph glyph = run.glyphs.get(j);

				// Starting at zero means only glyphs that dip below the baseline lower the bottom
				// edge.
				minYOffset = Math.min(glyph.yoffset * font.getScaleY(), minYOffset);
			}

			minYOffset += layout.runs.get(layout.runs.size - 1).y;
		}

		getTextRectResult.height = height - minYOffset - fontData.padTop - fontData.padBottom;
		getTextRectResult.width = layout.width;
		getTextRectResult.x = 0;
		getTextRectResult.y = minYOffset;

		return getTextRectResult;
	}

	private GlyphLayout drawText(float x, float y, CharSequence s, float wrapWidth, int align, boolean wrap, SpriteBatch batch)
	{
		// Shadow and stroke colours are premultiplied by the original alpha times fade, so they
		// fade together with the fill.
		float a = originalColour.a * fade;

		if (dropShadowColour.a > 0)
		{
			font.setColor(dropShadowColour.r * a, dropShadowColour.g * a, dropShadowColour.b * a, dropShadowColour.a * a);
			// Shadow offsets are in cap-height units, so the shadow scales with the font.
			font.draw(batch, s, x + font.getCapHeight() * dropShadowXOffset, y + font.getCapHeight() * dropShadowYOffset, wrapWidth, align, wrap);
			font.setColor(originalColour);
		}

		if (strokeSize != 0)
		{
			font.setColor(strokeColour.r * a, strokeColour.g * a, strokeColour.b * a, strokeColour.a * a);
			font.draw(batch, s, x, y, wrapWidth, align, wrap);
			// Flushes the stroke glyphs while the wider boldness uniform is still set, before it
			// is narrowed for the fill pass.
			batch.flush();
			setOverdrawBoldness(batch.getShader());
		}

		// Set original colour back
		setupFinalDraw(batch);
		return font.draw(batch, s, x, y, wrapWidth, align, wrap);
	}

	protected void setOverdrawBoldness(ShaderProgram shader)
	{
		// Fonts scaled below 0.30 get a small bump, for example boldness 0.1 becomes 0.115.
		if (font.getScaleY() < 0.30f)
		{
			shader.setUniformf(UNIFORM_BOLDNESS, boldness + 0.015f);
		}
		else
		{
			shader.setUniformf(UNIFORM_BOLDNESS, boldness);
		}
	}

	@Override
	public StrokeFontHelper setSettings(BitmapFontHelper.Settings settings)
	{
		// A plain BitmapFontHelper.Settings here causes a ClassCastException.
		Settings distanceSettings = (Settings) settings;

		super.setSettings(settings);

		strokeSize = distanceSettings.strokeSize;
		boldness = distanceSettings.boldness;
		strokeColour.set(distanceSettings.strokeColour);
		fade = distanceSettings.fade;

		return this;
	}

	@Override
	public void preDrawSetup(SpriteBatch batch)
	{
		super.preDrawSetup(batch);

		ShaderProgram shader = getShader();
		
		// Shadow and stroke passes draw at the combined width. Without a stroke, the fill also
		// uses this uniform, which then equals boldness.
		shader.setUniformf(UNIFORM_BOLDNESS, strokeSize + boldness);

		// Smoothing grows as the font shrinks, for example scale 0.5 gives 0.1.
		shader.setUniformf(UNIFORM_SMOOTHING, 0.05f / font.getScaleY());
	}

	@Override
	public ShaderProgram getShader()
	{
		return GlCache.getShaders().getDistanceField();
	}

	public void setStrokeColour(Color colour)
	{
		strokeColour.set(colour);
	}

	public void setStrokeColour(float r, float g, float b, float a)
	{
		strokeColour.set(r, g, b, a);
	}

	public void setScale(float scale)
	{
		// Changing the scale also changes the smoothing and the small-font boldness threshold on
		// the next draw.
		font.getData().setScale(scale, scale);
	}
}
