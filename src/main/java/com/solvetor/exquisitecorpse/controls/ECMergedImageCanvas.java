/*
 * Shows several drawings as one image, or returns it as a thumbnail pixmap. The constructor splits
 * the ids on "&", and loadAllImages loads each id on a worker thread. The download callback moves
 * each result to the render thread, where setImageData builds a hidden ECDrawCanvas in the slot
 * given by its image index. When the shared counter reaches zero, thumbnails loop
 * drawSegmentsAsync frame by frame until every canvas is drawn, then composite, grab the pixmap,
 * call back once and remove themselves. A displayed control instead rebuilds the composite in
 * paint whenever its size changes.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.ScreenUtils;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.controls.drawing.ImageVersionException;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class ECMergedImageCanvas extends BaseControl
{
	/**
	 * The instance is not kept: it removes itself after calling back with a size-by-size pixmap,
	 * or with null on failure.
	 */
	public static void createThumbnailPixmap(String imageIds, float size, Callback<Pixmap> returnPixmapCallback)
	{
		new ECMergedImageCanvas(imageIds, size, size, returnPixmapCallback);
	}

	public ECMergedImageCanvas(Container container, String imageIds)
	{
		this(container, imageIds, 0, 0, null);
	}

	public ECMergedImageCanvas(String imageIds, float width, float height, Callback<Pixmap> returnPixmapCallback)
	{
		this(null, imageIds, width, height, returnPixmapCallback);
	}

	private ECMergedImageCanvas(final Container parent, final String imageIds, float recommendedWidth, float recommendedHeight,
			Callback<Pixmap> returnPixmapCallback)
	{
		super(parent);
		// Stay 0 for the container constructor until screenResized copies the parent's size.
		parentWidth = recommendedWidth;
		parentHeight = recommendedHeight;
		thumbnailPixmapCallback = returnPixmapCallback;

		imagesIds = GwtHelper.get().split(imageIds, "&");
		canvases = new ECDrawCanvas[imagesIds.length];
		loadAllImages();

		// Disabled so the combined view takes no input.
		setEnabled(false);
	}

	@Override
	public void setWidth(float width)
	{
		super.setWidth(width);
	}

	@Override
	public void setHeight(float height)
	{
		super.setHeight(height);
	}

	/**
	 * Needs drawingBuffer, which exists only after paint or imageDrawComplete has built it. The
	 * finally block ends the buffer even if the read throws.
	 */
	public Pixmap getImagePixmap()
	{
		drawingBuffer.begin();
		try
		{
			return ScreenUtils.getFrameBufferPixmap(0, 0, drawingBuffer.getWidth(), drawingBuffer.getHeight());
		}
		finally
		{
			drawingBuffer.end();
		}
	}

	private void allImagesLoaded()
	{
		// For a displayed control, this flag alone lets paint start compositing.
		allImagesLoaded = true;
		//Thumbnails draw all segments before the pixmap is returned.
		if (thumbnailPixmapCallback != null)
		{
			drawSegmentsAsync();
		}
	}

	private void drawSegmentsAsync()
	{
		// Each posted run issues one drawLayerFrameBuffers call for the first canvas that still
		// has undrawn segments, then reposts itself. Canvases are finished in order, spread over
		// several frames.
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				boolean unfinishedSegments = false;
				for (int i = 0; i < canvases.length; i++)
				{
					ECDrawCanvas canvas = canvases[i];
					canvas.doDrawAsync = true;
					if (canvas.frameBuffersCreated() == false)
						canvas.createFrameBuffers();
					if (canvas.allSegmentsDrawn() == false)
					{
						canvas.drawLayerFrameBuffers(null);
						unfinishedSegments = true;
						break;
					}
				}
				if(unfinishedSegments)
					drawSegmentsAsync();
				else
					imageDrawComplete();
			}
		});
		// Asks for a frame so that the posted runnable runs even when rendering is not continuous.
		GdxUtils.requestRendering();
	}

	private void imageDrawComplete()
	{
		//Draw the merged image.
		drawMergedImageFrameBuffer(null);
		//Force grab it
		drawingBuffer.begin();
		Pixmap returnPixmap = ScreenUtils.getFrameBufferPixmap(0, 0, drawingBuffer.getWidth(), drawingBuffer.getHeight());
		drawingBuffer.end();
		//Do callback.
		doThumbnailCallback(returnPixmap);
		GdxUtils.requestRendering();
	}

	private void doThumbnailCallback(Pixmap returnPixmap)
	{
		// Completion and error paths can both reach here; the flag keeps the callback and remove
		// to a single call.
		if (thumbnailCallbackDone)
			return;
		thumbnailCallbackDone = true;
		// The pixmap is handed over and not disposed here.
		thumbnailPixmapCallback.callback(returnPixmap);
		remove();
	}

	private void setImageData(byte[] data) throws ImageVersionException
	{
		final DrawingData drawing = DrawingReader.getDrawing(data);
		// Unreadable bytes go through the same version-error path as a wrong version.
		if (drawing == null) throw new ImageVersionException("Unreadable drawing");
		final DrawingSettings drawingSettings = drawing.metadata.getFromJson("data", DrawingSettings.class);
		Logger.log("ECMergedImageCanvas", "Loaded: " + drawingSettings.getImageId());
		final ECDrawCanvas merged = new ECDrawCanvas(null, drawingSettings);
		// ECDrawCanvas.loadDrawing handles its own version errors by showing the dialog and
		// disabling the canvas.
		merged.loadDrawing(data);
		// A displayed image uses the screen's short edge. A thumbnail uses the smaller recommended
		// side, for example 128 for a 128 by 128 request.
		float sideLength = (thumbnailPixmapCallback == null ? BaseScreen.getShortEdge() : Math.min(parentWidth, parentHeight));
		merged.setWidth(sideLength);
		merged.setHeight(sideLength);
		merged.setBrush(ECAssets.get().softCircle);
		merged.setIsMergedCanvas();
		// Image indexes start at 1, so image 1 goes in slot 0. An index outside 1 to the number of
		// ids throws.
		canvases[drawingSettings.getImageIndex() - 1] = merged;
		setDrawingSettings(drawingSettings);
	}

	private void setDrawingSettings(DrawingSettings drawingSettings)
	{
		// The first drawing to load decides the background colour and direction. Sizing waits for
		// a posted runnable because resizeControl needs those settings.
		if (this.drawingSettings == null)
		{
			this.drawingSettings = drawingSettings;
			Gdx.app.postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					ECMergedImageCanvas.this.screenResized();
					if (parent != null)
						ECMergedImageCanvas.this.setRelativePosition(0.5f, 0.5f);
				}
			});
		}
	}

	private final OrthographicCamera drawingBufferCamera = new OrthographicCamera();
	/**
	 * A separate batch and camera draw into the composite buffer with their own projection,
	 * independent of the caller's batch.
	 */
	private ScribbleSpriteBatch drawingBufferSpriteBatch = new ScribbleSpriteBatch();

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha)
	{
		if (getWidth() <= 0 || getHeight() <= 0)
			//Don't paint anything if it's ridiculously small
			return;
		else
		{
			// A faint grey placeholder shows until the first settings arrive.
			if (drawingSettings != null)
				batch.setColor(drawingSettings.getBackgroundColour());
			else
				batch.setColor(0.1f, 0.1f, 0.1f, 0.1f);
			batch.draw(ECAssets.get().dot, getScreenLeft(), getScreenBottom(), getWidth(), getHeight());
			batch.setColor(Color.WHITE);
			// Sizes are truncated to int to match the buffer, so a width of 300.7 counts as
			// matching a 300-pixel buffer.
			if (allImagesLoaded && drawingSettings != null && (drawingBuffer == null
					|| drawingBuffer.getWidth() != (int) getWidth() || drawingBuffer.getHeight() != (int) getHeight()))
			{
				drawMergedImageFrameBuffer(batch);
			}
			if (drawingBuffer != null)
				batch.draw(drawingBuffer.getColorBufferTexture(), getScreenLeft(), getScreenTop(), getWidth(), -getHeight()); //flip it!
		}
	}

	private void drawMergedImageFrameBuffer(ScribbleSpriteBatch batch)
	{
		if (drawingBuffer != null)
			disposeDrawingBuffer();
		drawingBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) getWidth(), (int) getHeight(), false);

		//flush sprite batch
		if (batch != null)
			batch.end();

		//First draw them all to their individual frame buffers.
		for (int i = 0; i < canvases.length; i++)
		{
			ECDrawCanvas canvas = canvases[i];
			if (canvas != null)
				canvas.paint(null, 0);
		}

		drawingBuffer.begin();
		//Clear out the buffer
		Color backgroundColour = drawingSettings.getBackgroundColour();
		// Alpha is forced to 1 so the composite is opaque even if the background colour is not.
		Gdx.gl20.glClearColor(backgroundColour.r, backgroundColour.g, backgroundColour.b, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		//Draw the merged images to a frame buffer
		drawingBufferCamera.viewportWidth = drawingBuffer.getWidth();
		drawingBufferCamera.viewportHeight = drawingBuffer.getHeight();
		drawingBufferCamera.position.set(drawingBufferCamera.viewportWidth * 0.5f, drawingBufferCamera.viewportHeight * 0.5f, 0);
		drawingBufferCamera.update();

		drawingBufferSpriteBatch.setProjectionMatrix(drawingBufferCamera.combined);
		drawingBufferSpriteBatch.begin();
		// ONE, ONE_MINUS_SRC_ALPHA blends with premultiplied alpha, matching the colour written
		// into the canvas buffers.
		drawingBufferSpriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		for (int i = 0; i < canvases.length; i++)
		{
			ECDrawCanvas canvas = canvases[i];
			if (canvas != null)
			{
				if (drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Right)
				{
					// Each image is a square of side height, stepped 0.925 of a side. At height
					// 400, images start at 0, 370 and 740.
					float xPos = (i * (getHeight() - getHeight() * ECDrawCanvas.SHARE_AREA_SIZE));
					drawingBufferSpriteBatch.draw(canvas.getImageBuffer().getColorBufferTexture(), xPos, 0, getHeight(), getHeight());
				}
				else
				{
					// The buffer's y axis points up, so the order is reversed to put image 1 on
					// top. At width 400 with three images, image 1 sits at y 740 and image 3 at 0.
					int drawIndex = (canvases.length - i - 1);
					float yPos = (drawIndex * (getWidth() - getWidth() * ECDrawCanvas.SHARE_AREA_SIZE));
					drawingBufferSpriteBatch.draw(canvas.getImageBuffer().getColorBufferTexture(), 0, yPos, getWidth(), getWidth());
				}
			}
		}
		drawingBufferSpriteBatch.end();

		drawingBuffer.end();

		//resume sprite batch
		if (batch != null)
			batch.begin();
	}

	private void disposeDrawingBuffer()
	{
		drawingBuffer.dispose();
		drawingBuffer = null;
	}

	private boolean allImagesLoaded;
	private final Callback<byte[]> imageDownloadCallback = new Callback<byte[]>()
	{
		@Override
		public void callback(final byte[] imageData)
		{
			// Callbacks can come from a worker thread, so the results are handled on the render
			// thread and counted with an AtomicInteger.
			if (imageData != null)
			{
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							setImageData(imageData);
							// Failed images never decrement the counter, so allImagesLoaded is
							// never reached after any failure.
							if (imageToLoadRemaining.decrementAndGet() == 0)
								allImagesLoaded();
						}
						catch (ImageVersionException e)
						{
							ECDrawCanvas.showLoadVersionError();
							if (thumbnailPixmapCallback != null)
								doThumbnailCallback(null);
						}
					}
				});
			}
			else
			{
				//If one image fails, the whole merged image fails.
				imageDownloadError();
			}
		}
	};
	private float parentWidth;
	private float parentHeight;
	private final Callback<Pixmap> thumbnailPixmapCallback;
	private final String[] imagesIds;
	private final ECDrawCanvas[] canvases;
	private final AtomicInteger imageToLoadRemaining = new AtomicInteger();

	private void imageDownloadError()
	{
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				if (thumbnailPixmapCallback != null)
					doThumbnailCallback(null);
				else
				{
					// Several failed downloads produce only one dialog.
					if (!downloadErrorShown)
					{
						downloadErrorShown = true;
						ErrorDialog.showError(LanguageManager.getString("Download_Error"), LanguageManager.getString("Download_Error_Message"));
					}
				}
			}
		});
	}
	private FrameBuffer drawingBuffer;
	private boolean downloadErrorShown = false;
	private boolean thumbnailCallbackDone = false;
	private DrawingSettings drawingSettings;

	@Override
	public void screenResized()
	{
		super.screenResized();
		// Nothing is sized until the first settings are known. A thumbnail has no parent and keeps
		// its recommended size.
		if (drawingSettings != null)
		{
			if (parent != null)
			{
				parentWidth = parent.getWidth();
				parentHeight = parent.getHeight();
			}
			resizeControl(parentWidth, parentHeight);
		}
	}

	private void resizeControl(float forWidth, float forHeight)
	{
		// Total length in units of one side. Three images give 1 + 2 × 0.925 = 2.85. Going down,
		// the ratio is inverted so that width = height / 2.85.
		float ratio = 1+((imagesIds.length - 1) * (1 - ECDrawCanvas.SHARE_AREA_SIZE));
		if (drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Bottom)
			ratio = 1f / ratio;
		setHeight(forHeight);
		setWidth(getHeight() * ratio);
		// If the height-driven width does not fit, width becomes the limit instead; for Right at
		// height 400, width 1140 against a 1000 limit gives height 1000 / 2.85 ≈ 351.
		if (getWidth() > forWidth)
		{
			setWidth(forWidth);
			setHeight(getWidth() / ratio);
		}
		resizeCanvases();
	}

	private void resizeCanvases()
	{
		for (ECDrawCanvas canvas : canvases)
		{
			if (canvas != null)
			{
				canvas.screenResized();
				// Each canvas becomes a square with side equal to the control's short side,
				// matching the squares that drawMergedImageFrameBuffer lays out.
				canvas.setWidth(Math.min(getWidth(), getHeight()));
				canvas.setHeight(canvas.getWidth());
			}
		}
	}

	@Override
	public void remove()
	{
		super.remove();
		//Remove the canvases too
		for (ECDrawCanvas canvas : canvases)
		{
			if (canvas != null)
			{
				canvas.remove();
			}
		}
		if (drawingBuffer != null)
		{
			disposeDrawingBuffer();
		}
		if (drawingBufferSpriteBatch != null)
		{
			drawingBufferSpriteBatch.dispose();
			drawingBufferSpriteBatch = null;
		}
	}

	private void loadAllImages()
	{
		// The counter is set before any load starts, so an early callback cannot reach zero too
		// soon.
		imageToLoadRemaining.set(imagesIds.length);
		for (final String imageId : imagesIds)
		{
			GwtHelper.get().runThreaded(new Runnable()
			{
				@Override
				public void run()
				{
					DrawScreen.loadOrDownloadImage(imageId, imageDownloadCallback);
				}
			}, "load-merged-image", false, false);
		}
	}
}
