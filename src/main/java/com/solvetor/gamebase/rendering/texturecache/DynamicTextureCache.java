/*
 * Packs many small images into large square off-screen frame buffers so they can be drawn as
 * regions of a few textures. A caller reserves a spot with getDrawLocation, draws into it between
 * beginFrameBuffer and endFrameBuffer, then calls createRegion, which turns the spot into a
 * DynamicTextureRegion, advances the packing cursor and can store the region under a key. When a
 * buffer runs out of room, the same buffer is cleared and reused if reuseSameBuffer is set;
 * otherwise the cache moves on to another buffer. Clearing marks every region handed out so far as
 * disposed, so holders can detect stale regions. The cache registers itself as a global updatable,
 * and update wipes everything once the fifth buffer is in use.
 */
package com.solvetor.gamebase.rendering.texturecache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.errorhandling.ErrorHandler;

import java.util.HashMap;

public class DynamicTextureCache implements Disposable, Updatable
{

	/**
	 * Gap in pixels kept along the buffer edges and between packed regions.
	 */
	private static final int PADDING = 2;

	public ShapeRenderer shapeRenderer;

	/**
	 * Keys may be any object; GlowCreator uses the control itself as the key.
	 */
	private final HashMap<Object, DynamicTextureRegion> cache;

	private final Array<FrameBuffer> frameBufferArray;
	private final Rectangle drawLocation;
	/**
	 * When true, a full buffer is cleared and packed again from the start instead of moving on to
	 * another buffer.
	 */
	public boolean reuseSameBuffer = true;
	/**
	 * Side length of the square buffers; the width and height getters both return it.
	 */
	private int fbSize;
	private int currentFrameBufferIndex;
	/**
	 * Packing cursor: nextX is where the next slot in the current row starts, nextY is the bottom
	 * of that row, and nextRow is where the following row will start.
	 */
	private float nextX = PADDING, nextY = PADDING, nextRow = PADDING;
	private FrameBuffer currentFrameBuffer;
	private final Array<DynamicTextureRegion> createdRegions = new Array<>();
	private ScribbleSpriteBatch spriteBatch;
	/**
	 * Set by getDrawLocation when a buffer is full and acted on at the next beginFrameBuffer, so
	 * the clearing happens before any drawing into the buffer.
	 */
	private boolean currentBufferNeedsWiping;
	/**
	 * Caller's batch, ended in beginFrameBuffer and restarted in endFrameBuffer.
	 */
	private SpriteBatch previousSpriteBatch;
	private boolean scissorsEnabledOnFrameBufferBegin;
	private final String name;

	public DynamicTextureCache(String name, int maxFbSize)
	{
		this.cache = new HashMap<>();
		this.frameBufferArray = new Array<>(true, 16);
		this.drawLocation = new Rectangle();
		fbSize = getDefaultTextureSize();
		// For example, a long edge of 1920 with maxFbSize 1024 gives 1024×1024 buffers. The
		// one-argument constructor passes Integer.MAX_VALUE, so the long edge is used unchanged.
		fbSize = Math.min(fbSize, maxFbSize);
		this.name = name;
		// Registering makes the game call update, which is what triggers the periodic wipe.
		ScribbleGame.getGame().registerGlobalUpdatable(this);
	}

	public DynamicTextureCache(String name)
	{
		this(name, Integer.MAX_VALUE);
	}

	public static int getDefaultTextureSize()
	{
		return BaseScreen.getLongEdge();
	}

	public FrameBuffer getCurrentFrameBuffer()
	{
		return currentFrameBuffer;
	}

	public Array<FrameBuffer> getFrameBuffers()
	{
		return frameBufferArray;
	}

	/**
	 * Returns the buffer at currentFrameBufferIndex. On the very first call it also creates the
	 * batch and shape renderer, which setUpCamera needs.
	 */
	private FrameBuffer getFrameBuffer(boolean forceCreateNewFrameBuffer)
	{
		if(spriteBatch == null)
		{
			spriteBatch = new ScribbleSpriteBatch();
			shapeRenderer = new ShapeRenderer();
		}

		//move on to the next buffer, creating a new one when no further buffer exists
		if(forceCreateNewFrameBuffer || frameBufferArray.size == 0)
		{
			// With two buffers and index 0, forcing moves to index 1 without creating anything;
			// with index 1, a third buffer is created and the index becomes 2.
			if(currentFrameBufferIndex + 1 >= frameBufferArray.size)
			{
				FrameBuffer buffer = null;
				try
				{
					buffer = createFrameBuffer();
				}
				catch(Exception e)
				{
					// If creating the buffer fails, every existing buffer is freed and one retry
					// is made; a second failure propagates to the caller.
					disposeBuffers();
					buffer = createFrameBuffer();
				}

				wipeFrameBuffer(buffer);

				frameBufferArray.add(buffer);
				// The projection is set on the shared batch and renderer for each new buffer;
				// because all buffers have the same size, the same projection fits every buffer.
				setUpCamera(buffer);
				currentFrameBufferIndex = frameBufferArray.size - 1;
			}
			else
			{
				currentFrameBufferIndex++;
			}
		}
		return frameBufferArray.get(currentFrameBufferIndex);
	}

	private void setUpCamera(FrameBuffer buffer)
	{
		// Centring the camera on half the size maps one world unit to one pixel, with the origin
		// at the bottom-left; a 1024 buffer puts the camera at (512, 512).
		OrthographicCamera camera = new OrthographicCamera(buffer.getWidth(), buffer.getHeight());
		camera.position.set(buffer.getWidth() * .5f, buffer.getHeight() * .5f, 0);
		camera.update();
		spriteBatch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);
	}

	//falls back to RGBA4444, then frees all buffers and retries RGBA8888
	private FrameBuffer createFrameBuffer()
	{
		FrameBuffer buffer;
		try
		{
			buffer = new FrameBuffer(Pixmap.Format.RGBA8888, getFrameBufferWidth(), getFrameBufferHeight(), false);
		}
		catch(Exception e)
		{
			try
			{
				buffer = new FrameBuffer(Pixmap.Format.RGBA4444, getFrameBufferWidth(), getFrameBufferHeight(), false);
			}
			catch(Exception ex)
			{
				disposeBuffers();
				buffer = new FrameBuffer(Pixmap.Format.RGBA8888, getFrameBufferWidth(), getFrameBufferHeight(), false);
			}
		}

		// The count adds one because the new buffer is not yet in the array.
		Gdx.app.log("DynamicTextureCache", "Frame buffer '" + name + "' created. Total buffers = " + (frameBufferArray.size + 1));

		buffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return buffer;
	}

	public int getFrameBufferWidth()
	{
		return fbSize;
	}

	public int getFrameBufferHeight()
	{
		return fbSize;
	}

	/**
	 * True when the area plus its paddings fits inside an empty buffer after the border; a 1024
	 * buffer allows a total of 1020 in each direction.
	 */
	public boolean canAddToCache(float width, float height, float padLeft, float padTop, float padBottom, float padRight)
	{

		return (width + padLeft + padRight <= getFrameBufferWidth() - PADDING * 2) &&
				(height + padTop + padBottom <= getFrameBufferHeight() - PADDING * 2);
	}

	//finds the next free spot, wrapping to a new row or a new (or wiped) buffer when out of space
	public Rectangle getDrawLocation(float areaWidth, float areaHeight, float padLeft, float padTop, float padBottom, float padRight)
	{
		float height = areaHeight + PADDING + padTop + padBottom;
		// Example with a 1024 buffer and nextX 900: a 130-wide area needs 132, which is more than
		// the 124 left, so the cursor moves down to a new row.
		if(areaWidth + PADDING + padLeft + padRight > getFrameBufferWidth() - nextX)
		{
			nextX = PADDING;
			nextY = nextRow;
			nextRow = nextY + areaHeight;
		}
		if(height > getFrameBufferHeight() - nextY)
		{
			// The wipe is deferred to the next beginFrameBuffer, while the cursor is reset at once
			// so the spot starts at the top-left.
			if(reuseSameBuffer)
			{
				currentBufferNeedsWiping = true;
			}
			else
			{
				getFrameBuffer(true);
			}
			resetPositions();
		}
		// The same Rectangle object is returned on every call and is overwritten by the next call.
		// The cursor only moves in createRegion, so each reservation must be followed by its
		// createRegion.
		drawLocation.set(nextX, nextY, areaWidth, areaHeight);
		return drawLocation;
	}

	private void resetPositions()
	{

		nextX = PADDING;
		nextY = PADDING;
		nextRow = PADDING;
	}

	public ScribbleSpriteBatch beginFrameBuffer()
	{
		return beginFrameBuffer(null);
	}

	/**
	 * Must follow beginFrameBuffer. Returns the caller's batch after restarting it, or null if no
	 * batch was paused, so callers can pass the result straight on to another cache.
	 */
	public SpriteBatch endFrameBuffer()
	{
		spriteBatch.end();

		getFrameBuffer(false).end();

		// Cleared here, so getCurrentFrameBuffer is only valid between begin and end.
		currentFrameBuffer = null;

		if(scissorsEnabledOnFrameBufferBegin)
		{
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		}

		//resume the batch that was paused in beginFrameBuffer
		SpriteBatch previous = previousSpriteBatch;
		if(previous != null)
		{
			previous.begin();
			previousSpriteBatch = null;
		}
		return previous;
	}

	/**
	 * Texture coordinates are pixel positions divided by the buffer size. For example, a 100×50
	 * region at (2, 2) in a 1024 buffer with no padding spans u from 2/1024 to 102/1024. The
	 * current buffer is used without advancing, so the region lies in the buffer where its spot
	 * was reserved.
	 */
	public DynamicTextureRegion createRegion(Object cacheKey, float spriteX, float spriteY, float spriteWidth, float spriteHeight, float padLeft, float padTop, float padBottom, float padRight)
	{
		FrameBuffer fb = getFrameBuffer(false);

		DynamicTextureRegion result = new DynamicTextureRegion(fb.getColorBufferTexture(),
				spriteX / getFrameBufferWidth(),
				spriteY / getFrameBufferHeight(),
				(spriteX + spriteWidth + padLeft + padRight) / getFrameBufferWidth(),
				(spriteY + spriteHeight + padTop + padBottom) / getFrameBufferHeight(),
				padLeft,
				padRight,
				padTop,
				padBottom);

		//frame buffer textures are upside down
		result.flip(false, true);



		//kept so the regions can be marked disposed when the cache is wiped
		createdRegions.add(result);
		// After a 100-wide region at x 2, the next slot starts at 104.
		nextX += spriteWidth + padLeft + padRight + PADDING;
		// The next row starts below the tallest region placed in this row so far.
		nextRow = Math.max(nextRow, nextY + spriteHeight + padBottom + padTop + PADDING);
		if(cacheKey != null)
		{
			cache.put(cacheKey, result);
		}
		return result;
	}

	/**
	 * wipe runs before the buffers are freed, so every region handed out is marked disposed and
	 * the index returns to 0. With the array emptied, the next getFrameBuffer creates a fresh
	 * buffer.
	 */
	public void disposeBuffers()
	{
		cache.clear();
		wipe(null);
		for(int i = 0; i < frameBufferArray.size; i++)
		{
			try
			{
				frameBufferArray.get(i).dispose();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		frameBufferArray.clear();
	}

	public DynamicTextureRegion getRegion(Object cacheKey)
	{
		return cache.get(cacheKey);
	}

	public DynamicTextureRegion addPixmap(SpriteBatch previousSpriteBatch, Object cacheKey, Pixmap pixmap)
	{
		return addPixmap(previousSpriteBatch, cacheKey, pixmap, pixmap.getWidth(), pixmap.getHeight());
	}

	/**
	 * The pixmap is uploaded to a temporary texture, drawn into the reserved spot, and the texture
	 * is then freed. Returns null if the texture could not be created; the error is logged and the
	 * spot is never consumed.
	 */
	public DynamicTextureRegion addPixmap(SpriteBatch previousSpriteBatch, Object cacheObject, Pixmap pixmap, float width, float height)
	{
		Rectangle drawSpace = getDrawLocation(width, height, 0, 0, 0, 0);

		Texture texture = null;
		DynamicTextureRegion result = null;

        try
        {
            texture = new Texture(pixmap);
        }
        catch(Exception ex)
        {
            ErrorHandler.logError(ex, false);
        }

		if(texture != null)
		{
			beginFrameBuffer(previousSpriteBatch);

			// Clears any shader left on the shared batch by earlier users, such as the blur shader
			// GlowCreator sets.
			spriteBatch.setShader(null);

			spriteBatch.draw(texture, drawSpace.x, drawSpace.y, width, height);
			endFrameBuffer();
			texture.dispose();

			result = createRegion(cacheObject, drawSpace.x, drawSpace.y, width, height, 0, 0, 0, 0);
		}
		return result;
	}

	/**
	 * Accepts only String keys, while getRegion takes any object.
	 */
	public boolean containsKey(String key)
	{
		return cache.containsKey(key);
	}

	@Override
	public void dispose()
	{
		disposeBuffers();

		if(spriteBatch != null)
		{
			spriteBatch.dispose();
			spriteBatch = null;
		}

		if(shapeRenderer != null)
		{
			shapeRenderer.dispose();
			shapeRenderer = null;
		}
	}

	public ScribbleSpriteBatch beginFrameBuffer(SpriteBatch previousSpriteBatch)
	{
		// A caller batch is only remembered if it is currently drawing.
		if(previousSpriteBatch != null && previousSpriteBatch.isDrawing())
		{
			this.previousSpriteBatch = previousSpriteBatch;
		}

		//pause the caller's batch until endFrameBuffer
		if(this.previousSpriteBatch != null)
		{
			this.previousSpriteBatch.end();
		}

		// Scissoring is turned off so that drawing into the buffer is not clipped by screen
		// scissor rectangles.
		scissorsEnabledOnFrameBufferBegin = Gdx.gl20.glIsEnabled(GL20.GL_SCISSOR_TEST);

		if(scissorsEnabledOnFrameBufferBegin)
		{
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		}

		if(currentBufferNeedsWiping)
		{
			// Performs the wipe deferred by getDrawLocation before the buffer is bound.
			clearAllCachedRegions();

			currentBufferNeedsWiping = false;
		}


		currentFrameBuffer = getFrameBuffer(false);
		currentFrameBuffer.begin();

		// Restarts the internal batch if an earlier begin was left without its end.
		if(spriteBatch.isDrawing())
		{
			spriteBatch.end();
		}

		spriteBatch.begin();

		return spriteBatch;
	}

	public DynamicTextureRegion createRegion(Object cacheObject, Rectangle drawLocation)
	{
		return createRegion(cacheObject, drawLocation.x, drawLocation.y, drawLocation.width, drawLocation.height, 0, 0, 0, 0);
	}

	@Override
	public boolean update(float delta)
	{
		// Once index 4, the fifth buffer, is reached, all regions are dropped and the index
		// returns to 0. The buffers themselves are kept and reused.
		if(currentFrameBufferIndex >= 4)
		{
			wipe(null);
		}
		return false;
	}

	//clears all cached regions and buffers, pausing the given batch while doing so
    public void wipe(SpriteBatch previousSprite)
    {
		boolean wasDrawing = false;
		if(previousSprite != null && previousSprite.isDrawing())
		{
			previousSprite.end();
			wasDrawing = true;
		}


		clearAllCachedRegions();

		resetPositions();

		// The buffers are not freed, so later forced advances step through the existing buffers
		// before creating new ones.
		currentFrameBufferIndex = 0;

		if(wasDrawing)
		{
			previousSprite.begin();
		}
	}

	private void clearAllCachedRegions()
	{
		cache.clear();
		clearGraphics();
		//mark all created regions as disposed too
		disposeRegions();
	}

	/**
	 * Regions still held elsewhere keep pointing at the cleared texture; the flag set here is how
	 * their holders can tell.
	 */
	private void disposeRegions()
	{
		for(int i = 0; i < createdRegions.size; i++)
		{
			createdRegions.get(i).setDisposed();
		}
		createdRegions.clear();
	}

    //Clear frame buffers
	private void clearGraphics()
	{
		for(int i = 0; i < frameBufferArray.size; i++)
		{
			try
			{
				wipeFrameBuffer(frameBufferArray.get(i));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//clears the whole buffer to transparent, with the scissor test turned off meanwhile
	private void wipeFrameBuffer(FrameBuffer frameBuffer)
	{
		frameBuffer.begin();

		boolean wasScissorsEnabled = Gdx.gl20.glIsEnabled(GL20.GL_SCISSOR_TEST);

		if(wasScissorsEnabled)
		{
			Gdx.gl20.glDisable(GL20.GL_SCISSOR_TEST);
		}

		Gdx.gl20.glClearColor(0, 0, 0, 0);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		frameBuffer.end();

		if(wasScissorsEnabled)
		{
			Gdx.gl20.glEnable(GL20.GL_SCISSOR_TEST);
		}
	}

	public int getCurrentBufferIndex()
	{
		return currentFrameBufferIndex;
	}
}
