/*
 * Implements a multi-layer freehand drawing control whose image lives in offscreen framebuffers.
 * Touch events turn screen positions into points normalised to 0..1 (0 at the top). Each pointer
 * builds its own in-progress segment, which is pruned as it grows and, when the finger lifts, is
 * added to the selected layer's segment list and pushed on the undo stack. Each paint runs three
 * passes in order: settled stroke starts go into a scratch buffer, unrendered finished segments go
 * into each layer buffer, then all layers, live stroke tails and any erase stencil are composited
 * into the merged buffer. Framebuffers are created lazily on paint after layer or size changes.
 * Static helpers drive a detached canvas to render stored drawing data into pixmaps
 * asynchronously.
 */
package com.solvetor.gamebase.controls.drawing;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.controls.drawing.DrawPointsCalculator;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.controls.drawing.DrawingSegment;
import com.solvetor.backendshared.controls.drawing.DrawingToByteWriter;
import com.solvetor.backendshared.controls.drawing.ImageVersionException;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.ScribbleMath;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.HashMapMultiType;

import java.util.Arrays;

/**
 * Note - in openGL the y axis is at the bottom (in 2D).
 */
public class DrawCanvas extends BaseControl
{
    private static final boolean AlwaysDrawEverything = false;
    /**
     * Batch used for every offscreen pass. It is created with the framebuffers using
     * premultiplied-alpha blending (ONE, ONE_MINUS_SRC_ALPHA) and is disposed with them.
     */
    private ScribbleSpriteBatch fbSpriteBatch;
    /**
     * Sized to the merged buffer and centred on it, so batch coordinates map one to one onto
     * framebuffer pixels with the origin at the bottom-left.
     */
    protected OrthographicCamera orthographicCamera;

    /**
     * DRAWING paints in selectedColour. ERASE commits segments with a fully transparent colour and
     * stencils the selected layer while the stroke is live. COLOUR_SAMPLE reads a pixel instead of
     * collecting points.
     */
    public enum State
    {
        DRAWING,
        ERASE,
        COLOUR_SAMPLE;
    }

    /**
     * Pointer indices at or above this are rejected by the touch handlers.
     */
    public static final int MAX_POINTERS = 10;
    /**
     * One bit per pointer, so fingersDown is a bitmask; for example, pointers 0 and 3 down give 1
     * | 8 = 9.
     */
    private static final int[] fingerFlags = new int[] {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
    /**
     * Milliseconds the last tail draw took for each pointer. addDrawPoint reads it to split
     * strokes that have become slow to redraw.
     */
    private final int[] segmentDrawTime = new int[MAX_POINTERS]; // for each finger
    /**
     * Shared result instance returned by every getPixelColour call. It starts as opaque white and
     * is returned unchanged for out-of-range samples, so it then holds whatever was last sampled.
     */
    private final Color getPixelColourResult = new Color(0xFFFFFFFF);

    /* Non Static */
    protected Array<Array<DrawingSegment>> layerSegmentLists;
    /**
     * Holds the already-settled start of each in-progress stroke, so that only the tail has to be
     * redrawn every frame.
     */
    private FrameBuffer currentlyDrawingFrameBuffer;
    /**
     * One buffer per layer holding its finished segments. The array length always matches the
     * layer count set by setLayerCount.
     */
    private FrameBuffer[] layerFrameBuffers;
    /**
     * Number of segments of each layer already rendered into its buffer. -1 means the buffer must
     * be cleared and redrawn from the first segment.
     */
    private int[] drawnToSegmentIndex;                // for each layer
    /**
     * Parallel redo stacks: a segment and the layer it came from are pushed and popped together.
     */
    private Array<DrawingSegment> redoList;
    private IntArray redoLayers;
    private TextureRegion brush;
    private FrameBuffer mergedFrameBuffer; // Everything in one frame buffer
    /**
     * Five-point scratch window reused by removeLowValuePointsFromSegment; slots 0 and 4 are null
     * at the ends of a segment.
     */
    private final Vector2[] vectors = new Vector2[5];
    private int fingersDown;
    /**
     * Per pointer, the point index up to which the in-progress segment has already been drawn into
     * the scratch buffer.
     */
    private final int[] drawnToIndex = new int[MAX_POINTERS];
    /**
     * Set after buffer creation and after each touchUp. The wipe itself happens in
     * drawCurrentlyDrawingFrameBuffer, which also resets every pointer's drawnToIndex to 0.
     */
    private boolean clearCurrentlyDrawingBufferOnPaint;
    private int selectedLayerIndex;
    private final DrawPointsCalculator drawPointsCalculator = new DrawPointsCalculator();

    /**
     * When true, drawLayerFrameBuffers draws in roughly 10 ms chunks and reposts itself. Passing a
     * completion callback sets it permanently.
     */
    public boolean doDrawAsync = false;
    protected Color backgroundColour = Color.WHITE;
    protected boolean paintBackground = true;

    /**
     * Set whenever a segment is added or undone; it is cleared only through setDrawingChanged.
     */
    private boolean drawingChanged;
    Vector2 mouseScreenPosition = new Vector2();
    /**
     * When not erasing, layers above the selected one are tinted to 0.7 while compositing.
     */
    public boolean fadeForegroundWhenColouringIn = false;

    public Callback<Color> colourSampledCallback;

    /**
     * Relative size; getLineWidthPx turns it into pixels against the buffer size.
     */
    private float lineSize = 3;
    private boolean createFrameBuffersOnPaint = true;
    private State state = State.DRAWING;
    /**
     * Packed float colour given to new segments in DRAWING state.
     */
    public float selectedColour;
    /**
     * Undo stack of layer indices, one entry per segment added; undo pops the last entry and
     * removes that layer's last segment.
     */
    private IntArray selectLayerForUndo = new IntArray();
    /**
     * In-progress segment for each pointer; null while that pointer has no stroke.
     */
    private final DrawingSegment[] currentPointList;
    /**
     * Last screen position reported through touchedOutsideCanvas for each pointer, used as the
     * starting point when a drag enters the canvas.
     */
    private final Vector2[] outsideCanvasTouches;

    public DrawCanvas(Container container, int layerCount)
    {
        super(container);
        // Must run before setSelectedLayerIndex, which checks the index against layerFrameBuffers.
        // Framebuffers themselves are not created here; the first paint creates them.
        setLayerCount(layerCount);
        setSelectedLayerIndex(0);
        currentPointList = CreateCurrentPointArray();
        outsideCanvasTouches = new Vector2[MAX_POINTERS];
        selectedColour = Color.BLACK.toFloatBits();

        for (int i = 0; i < outsideCanvasTouches.length; i++)
            outsideCanvasTouches[i] = new Vector2();
    }

    /**
     * Renders the whole image (crop 0,0 to 1,1) with layers merged, and hands the callback the
     * single pixmap or null.
     */
    public static void createDrawingPixmap(DrawingData data, TextureRegion brush, int size, boolean paintBackground, final Callback<Pixmap> pixmapsCallback)
    {
        createDrawingPixmaps(data, brush, size, paintBackground, 0, 0, 1, 1, true,
                new Callback<Pixmap[]>()
                {
                    @Override
                    public void callback(Pixmap[] data)
                    {
                        if (data != null && data.length > 0)
                            pixmapsCallback.callback(data[0]);
                        else
                            pixmapsCallback.callback(null);
                    }
                });
    }

    protected static void setDefaultCamera(ScribbleSpriteBatch spriteBatch, OrthographicCamera orthographicCamera)
    {
        // Centring the camera on half the viewport puts world (0,0) at the buffer's bottom-left
        // corner.
        orthographicCamera.position.set(orthographicCamera.viewportWidth * 0.5f, orthographicCamera.viewportHeight * 0.5f, 0);
        orthographicCamera.zoom = 1;
        orthographicCamera.update();
        spriteBatch.setProjectionMatrix(orthographicCamera.combined);
    }

    /**
     * Scales the line size by the shorter side divided by 300, with a floor of 2 px. For example,
     * a 600x900 canvas at size 3 gives 600 / 300 * 3 = 6 px, while 100x100 gives 1, which is
     * raised to 2.
     */
    public static float getLineWidthPx(float lineSize, float relativeWidth, float relativeHeight)
    {
        return Math.max(2, Math.min(relativeWidth, relativeHeight) / 300f * lineSize);
    }

    /**
     * A layer marked -1 never equals its size, so a layer waiting for a clear counts as undrawn
     * even when it has no segments.
     */
    public boolean allSegmentsDrawn()
    {
        for (int i = 0; i < layerSegmentLists.size; i++)
        {
            Array<DrawingSegment> segments = layerSegmentLists.get(i);

            if (drawnToSegmentIndex[i] != segments.size)
                return false;
        }

        return true;
    }

    public State getState()
    {
        return state;
    }

    public void setState(State state)
    {
        this.state = state;
    }

    public int getSelectedLayerIndex()
    {
        return selectedLayerIndex;
    }

    public void setSelectedLayerIndex(int selectedLayerIndex)
    {
        // Rejects indices at or beyond the layer count.
        if (selectedLayerIndex >= layerFrameBuffers.length)
            throw new IndexOutOfBoundsException("There are only " + layerFrameBuffers.length + " layers in the image. Index " + selectedLayerIndex + " is not valid.");

        this.selectedLayerIndex = selectedLayerIndex;
    }

    public FrameBuffer getImageBuffer()
    {
        return mergedFrameBuffer;
    }

    public void setBackgroundColour(Color backgroundColour)
    {
        this.backgroundColour = backgroundColour;
    }

    private FrameBuffer CreateFrameBuffer(boolean hasStencil)
    {
        // The size is the control size truncated to int, with no depth buffer. Only the merged
        // buffer asks for a stencil, which it needs for the erase mask. Linear filtering smooths
        // the scaled draws into the screen and the thumbnail.
        FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)getWidth(), (int)getHeight(), false, hasStencil);

        frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        return frameBuffer;
    }

    public float getLineSize()
    {
        return lineSize;
    }

    public void setLineSize(float lineSize)
    {
        this.lineSize = lineSize;
    }

    public TextureRegion getBrush()
    {
        return brush;
    }

    public void setBrush(TextureRegion brush)
    {
        this.brush = brush;
    }

    public void removeLowValuePoints()
    {
        for (int i = 0; i < layerSegmentLists.size; i++)
            removeLowValuePoints(layerSegmentLists.get(i));
    }

    public void removeLowValuePoints(Array<DrawingSegment> drawingSegments)
    {
        for (int j = 0; j < drawingSegments.size; j++)
            removeLowValuePointsFromSegment(drawingSegments.get(j), 0);
    }

    /**
     * Slides a window over the segment and tests the middle point, pointIndex - 1. That point is
     * removed when it lies within 0.0005 normalised units of the line through its neighbours and
     * no sharp turn is found, or when all five window points are off canvas. After a removal the
     * index stays put, because the next point shifts into the same slot. The first and last points
     * are never removed.
     */
    private void removeLowValuePointsFromSegment(DrawingSegment segment, int pointIndex)
    {
        // At least two earlier points are needed for the window, so index 2 is the lowest start,
        // and it tests point 1.
        pointIndex = Math.max(pointIndex, 2);
        // Margin is the line width as a fraction of canvas width; isOffCanvas halves it.
        float margin = (getLineWidthPx(segment.Size) / getWidth());

        while (pointIndex < segment.Points.size)
        {
            Array<Vector2> points = segment.Points;

            // Ends of the segment leave these slots null. A null first slot makes hasAngleChange
            // report a turn, and any null slot makes the window count as on canvas, so neither
            // removal path fires there.
            vectors[0] = pointIndex >= 3 ? points.get(pointIndex - 3) : null;
            vectors[1] = points.get(pointIndex - 2);
            vectors[2] = points.get(pointIndex - 1);
            vectors[3] = points.get(pointIndex);
            vectors[4] = pointIndex < segment.Points.size - 1 ? points.get(pointIndex + 1) : null;

            float dist = pointToLineDistance(vectors[2].x, vectors[2].y, vectors[1].x, vectors[1].y, vectors[3].x, vectors[3].y);
            boolean change = hasAngleChange(vectors);

            // Example: neighbours at (0,0) and (0.1,0) with the middle point at (0.05,0.0003) give
            // a distance of 0.0003. That point is dropped unless the window shows a sharp turn.
            if (dist <= 0.0005f && !change)
                points.removeIndex(pointIndex - 1);
            else
            {
                if (isOffCanvas(vectors, margin))
                {
                    points.removeIndex(pointIndex - 1);
                    // Skips the increment so the point that shifted into this slot is tested next.
                    continue;
                }

                pointIndex++;
            }
        }
    }

    /**
     * Treats vectors 1 to 3 as vertices and compares the direction of each incoming edge with the
     * next one. It reports a turn above 90 degrees, and also reports one when there is no point
     * before the window. A null last slot ends the scan, since the earlier vertices have already
     * passed.
     */
    private boolean hasAngleChange(Vector2[] vectors)
    {
        if (vectors[0] == null)
            return true;

        for (int i = 1; i < vectors.length - 1; i++)
        {
            if (vectors[i + 1] == null)
            {
                return false;
            }

            float a1 = (float)Math.atan2(vectors[i - 1].y - vectors[i].y, vectors[i - 1].x - vectors[i].x);
            float a2 = (float)Math.atan2(vectors[i].y - vectors[i + 1].y, vectors[i].x - vectors[i + 1].x);

            float aDelta = ScribbleMath.getRadiansDifference(a1, a2);

            if (aDelta > MathUtils.PI / 2)
                return true;
        }


        return false;
    }

    /**
     * True only when all five slots are present and beyond the margin.
     */
    private boolean isOffCanvas(Vector2[] vectors, float margin)
    {
        for (int i = 0; i < vectors.length; i++)
            if (!isOffCanvas(vectors[i], margin))
                return false;

        return true;
    }

    /**
     * A null point counts as on canvas. Example: with a margin of 0.02, a point is off canvas when
     * x or y is below -0.01 or above 1.01.
     */
    private boolean isOffCanvas(Vector2 vector2, float margin)
    {
        if (vector2 == null)
            return false;

        margin *= 0.5F;

        return vector2.y < -margin || vector2.y > 1 + margin || vector2.x < -margin || vector2.x > 1 + margin;
    }

    /**
     * Returns the perpendicular distance from the point to the infinite line through the two line
     * points, as the absolute cross product divided by the line length. When the two line points
     * coincide this is 0 / 0 = NaN, which fails any <= comparison.
     */
    public float pointToLineDistance(float point1X, float point1Y, float line1X, float line1Y, float line2X, float line2Y)
    {
        float lineDeltaX = line2X - line1X;
        float negativeLineDeltaY = -(line2Y - line1Y);
        double numerator = Math.abs((point1X - line1X) * negativeLineDeltaY + (point1Y - line1Y) * lineDeltaX);
        double lineLength = Math.sqrt(negativeLineDeltaY * negativeLineDeltaY + lineDeltaX * lineDeltaX);
        return (float)(numerator / lineLength);
    }

    private void removeLowValuePointsFromEndOfSegment(DrawingSegment drawingSegment)
    {
        // Starting near the end re-examines only the windows touched by the newest point; the
        // callee raises the index to 2 for short segments.
        removeLowValuePointsFromSegment(drawingSegment, drawingSegment.Points.size - 2);
    }

    public DrawingToByteWriter.WriteData getDrawingBytes(boolean useGzip, boolean includeUndoData)
    {
        // Prunes the stored segments in place before they are serialised.
        for (Array<DrawingSegment> segments : layerSegmentLists)
            removeLowValuePoints(segments);

        DrawingData drawingData = new DrawingData();
        drawingData.layerSegments = layerSegmentLists;
        drawingData.setBackgroundFloatColour(backgroundColour);

        // Without undo data, the undo stack is left out of the written image.
        if (includeUndoData)
            drawingData.layerUndoData = selectLayerForUndo;

        drawingData.addMetadata(getFileMetadata());

        return DrawingToByteWriter.getBytes(drawingData, useGzip);
    }

    /**
     * The in-progress colour is opaque black in ERASE so the live stroke can write the stencil.
     * AddCurrentSegmentToList later replaces it with the committed colour.
     */
    private void NewCurrentPointList(int pointerIndex)
    {
        currentPointList[pointerIndex] = new DrawingSegment();
        currentPointList[pointerIndex].Colour = (state == State.ERASE ? Color.BLACK.toFloatBits() : selectedColour);
        currentPointList[pointerIndex].Size = lineSize;
        drawnToIndex[pointerIndex] = 0;
    }

    /**
     * Commits the pointer's stroke using the line size and state current at lift time. In ERASE
     * the committed colour is transparent, which drawSplineInterpolation handles as erasing.
     * Nulling the slot marks the pointer idle, and calling this with no stroke does nothing.
     */
    private void AddCurrentSegmentToList(int pointerIndex)
    {
        if (currentPointList[pointerIndex] == null)
            return;

        currentPointList[pointerIndex].Size = lineSize;
        currentPointList[pointerIndex].Colour = (state == State.ERASE ? Color.CLEAR.toFloatBits() : selectedColour);
        addSegmentToLayer(selectedLayerIndex, currentPointList[pointerIndex]);
        // Trims the point array's spare capacity now that the segment will not grow.
        currentPointList[pointerIndex].Points.shrink();
        currentPointList[pointerIndex] = null;
    }

    public boolean getIsTouchDown()
    {
        return fingersDown > 0;
    }

    @Override
    public void setWidth(float width)
    {
        // Skipping equal sizes avoids scheduling a needless framebuffer rebuild.
        if (width == getWidth())
            return;

        super.setWidth(width);
        screenResized();
    }

    @Override
    public void setHeight(float height)
    {
        if (height == getHeight())
            return;

        super.setHeight(height);
        screenResized();
    }

    @Override
    public void screenResized()
    {
        super.screenResized();

        // Compares the truncated control size with the merged buffer. A mismatch only sets a flag;
        // the rebuild happens on the next paint.
        if (mergedFrameBuffer == null || (int)getWidth() != mergedFrameBuffer.getWidth() || (int)getHeight() != mergedFrameBuffer.getHeight())
            resetFrameBuffers();
    }

    /**
     * Subclass hook called inside the merged pass after the clear, with the batch already begun.
     */
    protected void beforeDrawFinishedSegments(ScribbleSpriteBatch spriteBatch, FrameBuffer frameBuffer)
    {
    }

    /**
     * Subclass hook called before each layer is composited into the merged buffer.
     */
    protected void beforeDrawLayer(ScribbleSpriteBatch spriteBatch, FrameBuffer frameBuffer, int layerIndex)
    {
    }

    public void createFrameBuffers()
    {
        // Leaves createFrameBuffersOnPaint set, so paint keeps retrying until the control has a
        // size.
        if (getWidth() == 0 || getHeight() == 0)
        {
            return;
        }

        disposeFrameBuffers();
        mergedFrameBuffer = CreateFrameBuffer(true);
        currentlyDrawingFrameBuffer = CreateFrameBuffer(false);
        clearCurrentlyDrawingBufferOnPaint = true;

        for (int i = 0; i < layerFrameBuffers.length; i++)
            layerFrameBuffers[i] = CreateFrameBuffer(false);

        fbSpriteBatch = new ScribbleSpriteBatch();
        fbSpriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        orthographicCamera = new OrthographicCamera(mergedFrameBuffer.getWidth(), mergedFrameBuffer.getHeight());
        setDefaultCamera(fbSpriteBatch);

        // New layer buffers start empty, so every layer is marked for a clear and full redraw.
        Arrays.fill(drawnToSegmentIndex, -1);

        createFrameBuffersOnPaint = false;
    }

    private void disposeFrameBuffers()
    {
        if (fbSpriteBatch != null)
        {
            fbSpriteBatch.dispose();
            fbSpriteBatch = null;
        }

        mergedFrameBuffer = disposeFrameBuffer(mergedFrameBuffer);
        currentlyDrawingFrameBuffer = disposeFrameBuffer(currentlyDrawingFrameBuffer);

        if (layerFrameBuffers == null)
            return;

        for (int i = 0; i < layerFrameBuffers.length; i++)
        {
            // Entries are nulled but the array keeps its length, so drawLayerSegments can detect
            // missing buffers.
            layerFrameBuffers[i] = disposeFrameBuffer(layerFrameBuffers[i]);
        }
    }

    /**
     * Returns null so callers can dispose and clear a field in one assignment.
     */
    private FrameBuffer disposeFrameBuffer(FrameBuffer frameBuffer)
    {
        if (frameBuffer != null)
            frameBuffer.dispose();

        return null;
    }

    @Override
    public void remove()
    {
        disposeFrameBuffers();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // Higher pointers have no flag bit or stroke slot.
        if (pointer >= MAX_POINTERS)
            return false;

        fingersDown |= fingerFlags[pointer];
        // In COLOUR_SAMPLE this adds nothing; the sample below is taken instead.
        addDrawPoint(pointer, screenX, screenY);

        if (state == State.COLOUR_SAMPLE)
            colourSampled(getPixelColour(screenX, screenY));

        return true;
    }

    private void colourSampled(Color colour)
    {
        if (colourSampledCallback != null)
            colourSampledCallback.callback(colour);
    }

    /**
     * Binds the merged buffer so the pixel read comes from it. The screen position (y down)
     * becomes a canvas-relative ratio with 0 at the top, the same orientation the buffers use.
     * Example: with the canvas at left 100 and bottom 50, 400x400 on an 800-high screen, a touch
     * at (300,550) gives ratios 0.5 and 0.5 and reads pixel (200,200). The finally block unbinds
     * the buffer on every path.
     */
    public Color getPixelColour(int screenX, int screenY)
    {
        mergedFrameBuffer.begin();

        try
        {
            float imgRelX = screenX - getLeft();
            float imgRelY = screen.getHeight() - screenY - getBottom();
            float widthRatio = imgRelX / getWidth(); // 0 on the left to 1 on the right
            float heightRatio = 1 - (imgRelY / getHeight()); // 0 at the top 1 at the bottom
            int x = Math.round(widthRatio * mergedFrameBuffer.getWidth());
            int y = Math.round(heightRatio * mergedFrameBuffer.getHeight());

            if (x < 0 || x >= mergedFrameBuffer.getWidth())
                return getPixelColourResult;

            if (y < 0 || y >= mergedFrameBuffer.getHeight())
                return getPixelColourResult;

            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, 1, 1);

            int color = pixmap.getPixel(0, 0);

            getPixelColourResult.set(color);

            // Only the colour is kept, so the one-pixel pixmap is released straight away.
            pixmap.dispose();
        }
        finally
        {
            mergedFrameBuffer.end();
        }

        return getPixelColourResult;
    }

    /**
     * Converts the touch to normalised canvas coordinates and appends it to the pointer's stroke,
     * starting a stroke if none exists.
     */
    private void addDrawPoint(int pointer, float screenX, float screenY)
    {
        if (state == State.COLOUR_SAMPLE)
        {
            return;
        }

        float imgRelX = screenX - getLeft();
        float imgRelY = screen.getHeight() - screenY - getBottom();
        float widthRatio = imgRelX / getWidth(); // 0 on the left to 1 on the right
        float heightRatio = 1 - (imgRelY / getHeight()); // 0 at the top 1 at the bottom

        if (currentPointList[pointer] == null)
        {
            NewCurrentPointList(pointer);
        }

        addDrawPoint(currentPointList[pointer], widthRatio, heightRatio);

        Array<Vector2> currentPoints = currentPointList[pointer].Points;

        // Long or slow-to-draw segments are finished off and a new one is started at the same point
        if (currentPoints.size >= 512 || (segmentDrawTime[pointer] > 16 && currentPoints.size > 64))
        {
            AddCurrentSegmentToList(pointer);
            addDrawPoint(pointer, screenX, screenY);
        }
    }

    /**
     * Filters the point before appending it, then prunes the tail. The margin is the line width in
     * normalised units; for example, a 300 px canvas at size 3 gives 3 px, a margin of 0.01 and a
     * quarter-margin of 0.0025.
     */
    private void addDrawPoint(DrawingSegment drawingSegment, float x, float y)
    {
        Vector2 newPoint = new Vector2(x, y);

        float widthPx = getLineWidthPx(drawingSegment.Size);
        float margin = widthPx / getWidth();

        Array<Vector2> drawingSegmentPoints = drawingSegment.Points;

        // With a single point, jitter under 0.002 is ignored.
        if (drawingSegmentPoints.size == 1)
        {
            Vector2 onlyPoint = drawingSegmentPoints.get(drawingSegmentPoints.size - 1);
            float dist = DrawPointsCalculator.getDistance(onlyPoint, newPoint);

            if (dist < 0.002f)
                return;
        } else if (drawingSegmentPoints.size == 2)
        {
            Vector2 firstPoint = drawingSegmentPoints.get(drawingSegmentPoints.size - 2);

            // A new point still near the first one replaces the second point instead of adding a
            // third.
            if (DrawPointsCalculator.getDistance(firstPoint, newPoint) < margin * 0.25f)
            {
                drawingSegmentPoints.get(drawingSegmentPoints.size - 1).set(newPoint);
                return;
            }
        } else if (drawingSegmentPoints.size > 2)
        {
            // Compares the new point and the current last point against the second-to-last point
            // to spot the stroke doubling back.
            Vector2 firstPoint = drawingSegmentPoints.get(drawingSegmentPoints.size - 2);
            float distFirstSecond = DrawPointsCalculator.getDistance(firstPoint, drawingSegmentPoints.get(drawingSegmentPoints.size - 1));
            float distFirstNew = DrawPointsCalculator.getDistance(firstPoint, newPoint); // good chance that if dist is less than a quarter of the margin then we're going backwards

            boolean goingBackwards = distFirstNew < 0.25f * margin;
            boolean isFurther = distFirstSecond > distFirstNew;

            // Back near the previous point but not closer than the last point was: the last point
            // is moved instead of a new one being added.
            if (goingBackwards && !isFurther)
            {
                drawingSegmentPoints.get(drawingSegmentPoints.size - 1).set(newPoint);
                return;
            } else if (isFurther && !isOffCanvas(newPoint, margin))
            {
                // When the new point is closer to the previous point than the last one was and it
                // is on canvas, a copy is added here as well as the normal append, so the point
                // appears twice in a row.
                drawingSegmentPoints.add(new Vector2(newPoint));
            }
        }

        drawingSegmentPoints.add(newPoint);

        removeLowValuePointsFromEndOfSegment(drawingSegment);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        if (pointer >= MAX_POINTERS)
            return false;

        // A drag whose flag bit is clear began outside the canvas, so the stroke first gets the
        // last reported outside position.
        if ((fingersDown & fingerFlags[pointer]) == 0)
            addDrawPoint(pointer, outsideCanvasTouches[pointer].x, outsideCanvasTouches[pointer].y);

        fingersDown |= fingerFlags[pointer];
        addDrawPoint(pointer, screenX, screenY);

        if (state == State.COLOUR_SAMPLE)
            colourSampled(getPixelColour(screenX, screenY));

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        if (pointer >= MAX_POINTERS)
            return false;

        // Clearing the flag and committing first means the next paint no longer draws this stroke
        // as live.
        fingersDown &= ~fingerFlags[pointer];
        AddCurrentSegmentToList(pointer);
        // The wipe is done by drawCurrentlyDrawingFrameBuffer, which returns early while no finger
        // is down, so it takes effect on the next paint with a finger down. It also restarts every
        // other live stroke from index 0.
        clearCurrentlyDrawingBufferOnPaint = true;

        return true;
    }

    public void drawPoint(SpriteBatch spriteBatch, float x, float y, float size)
    {
        // Stamps the brush centred on (x, y) at the given pixel size.
        float halfSize = size * 0.50f;
        spriteBatch.draw(brush, x - halfSize, y - halfSize, size, size);
    }

    @Override
    public void paint(ScribbleSpriteBatch spriteBatch, float parentAlpha)
    {
        // Deferred creation lets size and layer changes made anywhere take effect here on the
        // render thread.
        if (createFrameBuffersOnPaint)
        {
            createFrameBuffers();
        }

        boolean spriteBatchIsDrawing = spriteBatch != null && spriteBatch.isDrawing();

        // The caller's batch is ended because the offscreen passes bind framebuffers and use their
        // own batch.
        if (spriteBatchIsDrawing)
        {
            spriteBatch.end();
        }

        // Order matters: the merged pass composites the scratch and layer buffers, so those must
        // be current first. Layers draw synchronously unless doDrawAsync is set.
        drawCurrentlyDrawingFrameBuffer();
        drawLayerFrameBuffers(null);
        drawMergedFrameBuffer();

        if (spriteBatchIsDrawing)
        {
            spriteBatch.begin();

            // Only a control with a parent shows its image; a detached canvas, as used by the
            // static helpers, just fills its buffers.
            if (parent != null)
            {
                spriteBatch.draw(mergedFrameBuffer.getColorBufferTexture(), getLeft(), getBottom(), getWidth(), getHeight());
            }
        }
    }

    private void drawCurrentlyDrawingFrameBuffer()
    {
        // Nothing is live, and a pending wipe also waits until a finger is down.
        if (fingersDown == 0)
            return;

        currentlyDrawingFrameBuffer.begin();
        fbSpriteBatch.begin();

        if (clearCurrentlyDrawingBufferOnPaint)
        {
            Gdx.gl20.glClearColor(0, 0, 0, 0);
            Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
            clearCurrentlyDrawingBufferOnPaint = false;
            Arrays.fill(drawnToIndex, 0);
        }

        drawCurrentSegmentStarts();

        fbSpriteBatch.end();
        currentlyDrawingFrameBuffer.end();
    }

    /**
     * Draws every layer's pending segments, synchronously when doDrawAsync is false. In async mode
     * each call draws about 10 ms per layer and, while any layer has segments left, reposts itself
     * through postRunnable so the render thread stays responsive. The callback runs once
     * everything is drawn.
     */
    public void drawLayerFrameBuffers(final Callback<DrawCanvas> drawCompletedCallback)
    {
        if (drawCompletedCallback != null)
            doDrawAsync = true;

        for (int i = 0; i < layerSegmentLists.size; i++)
            drawLayerSegments(i, doDrawAsync);

        if (doDrawAsync)
        {
            if (!allSegmentsDrawn())
            {
                Gdx.app.postRunnable(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                drawLayerFrameBuffers(drawCompletedCallback);
                            }
                        });
            } else if (drawCompletedCallback != null)
            {
                drawCompletedCallback.callback(DrawCanvas.this);
            }
        }
    }

    /**
     * Calls back with null straight away for missing or layer-less data. Otherwise it builds a
     * detached size x size canvas that uses the data's segment lists directly, creates its buffers
     * immediately and draws the layers asynchronously. The completion callback reads back either
     * the merged buffer or each layer buffer over the crop rectangle, whose values are fractions
     * of size with the origin at the top. The finally block disposes the buffers even if the
     * callback throws.
     */
    public static void createDrawingPixmaps(final DrawingData drawingData, TextureRegion brush, int size, boolean paintBackground, final float cropOriginX, final float cropOriginY, final float cropWidth, final float cropHeight, final boolean mergeLayers, final Callback<Pixmap[]> pixmapsCallback)
    {
        if (drawingData == null || drawingData.layerSegments.size == 0)
        {
            pixmapsCallback.callback(null);
            return;
        }

        final DrawCanvas drawCanvas = new DrawCanvas(null, drawingData.layerSegments.size);
        drawCanvas.setWidth(size);
        drawCanvas.setHeight(size);
        drawCanvas.paintBackground = paintBackground;

        drawCanvas.backgroundColour = drawingData.getBackgroundColour();
        drawCanvas.layerSegmentLists = drawingData.layerSegments;
        drawCanvas.createFrameBuffers();
        drawCanvas.setBrush(brush);

        drawCanvas.drawLayerFrameBuffers(
                new Callback<DrawCanvas>()
                {
                    @Override
                    public void callback(DrawCanvas completedCanvas)
                    {
                        try
                        {
                            if (mergeLayers)
                                drawCanvas.drawMergedFrameBuffer();

                            int regionWidth = Math.round(drawCanvas.getWidth() * cropWidth);
                            int regionHeight = Math.round(drawCanvas.getHeight() * cropHeight);
                            int x = Math.round(drawCanvas.getWidth() * cropOriginX);
                            // Converts the top-origin crop into a bottom-origin read rectangle.
                            // Example: size 200, origin (0.25,0.25) and crop 0.5 give a 100x100
                            // region at x = 50 and y = round(200 * 0.75) - 100 = 50.
                            int y = Math.round(drawCanvas.getHeight() * (1 - cropOriginY)) - regionHeight;
                            // Merged output gives one pixmap; otherwise there is one pixmap per
                            // layer, in layer order.
                            Pixmap[] pixmaps = new Pixmap[mergeLayers ? 1 : drawCanvas.layerSegmentLists.size];

                            for (int f = 0; f < pixmaps.length; f++)
                            {
                                if (mergeLayers)
                                    drawCanvas.mergedFrameBuffer.begin();
                                else
                                    drawCanvas.layerFrameBuffers[f].begin();

                                pixmaps[f] = ScreenUtils.getFrameBufferPixmap(x, y, regionWidth, regionHeight);
                                pixmaps[f].setFilter(Pixmap.Filter.BiLinear);

                                if (mergeLayers)
                                    drawCanvas.mergedFrameBuffer.end();
                                else
                                    drawCanvas.layerFrameBuffers[f].end();
                            }

                            pixmapsCallback.callback(pixmaps);
                        }
                        finally
                        {
                            drawCanvas.disposeFrameBuffers();
                        }
                    }
                });
    }

    /**
     * With colour writes off, renders the live eraser stroke (the settled starts from the scratch
     * buffer plus the current tails) into the stencil as 1. The selected layer drawn next then
     * shows only where the stencil is not 1, so the stroke appears as a hole before it is
     * committed.
     */
    private void drawEraseStencil()
    {
        preDrawEraseStencilSetup();

        if (fingersDown != 0)
            fbSpriteBatch.draw(currentlyDrawingFrameBuffer.getColorBufferTexture(),
                    0, getHeight(), getWidth(), -getHeight());

        drawCurrentSegmentEnds();

        postDrawEraseStencilSetup();
    }

    /**
     * The default shader is restored before colour and depth writes are turned back on, so the
     * queued stencil sprites stay invisible. The stencil test is left enabled;
     * drawMergedFrameBuffer disables it after drawing the layer.
     */
    private void postDrawEraseStencilSetup()
    {
        fbSpriteBatch.setShader(null);

        Gdx.gl20.glColorMask(true, true, true, true);
        Gdx.gl20.glDepthMask(true);
        Gdx.gl20.glStencilFunc(GL20.GL_NOTEQUAL, 1, -1);
        Gdx.gl20.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);
    }

    private void preDrawEraseStencilSetup()
    {
        fbSpriteBatch.setShader(GlCache.getShaders().getAlphaStencil());

        // Masking colour and depth makes the eraser stroke affect only the stencil, writing 1
        // wherever its fragments pass.
        Gdx.gl20.glColorMask(false, false, false, false);
        Gdx.gl20.glDepthMask(false);
        // Sets only the stencil clear value; the actual clear is the glClear at the start of
        // drawMergedFrameBuffer.
        Gdx.gl20.glClearStencil(0);
        Gdx.gl20.glStencilFunc(GL20.GL_ALWAYS, 1, -1);
        Gdx.gl20.glStencilOp(GL20.GL_REPLACE, GL20.GL_REPLACE, GL20.GL_REPLACE);
        Gdx.gl20.glEnable(GL20.GL_STENCIL_TEST);
    }

    /**
     * Rebuilds the merged image every paint. It clears to the opaque background or to transparent,
     * then composites the layer textures bottom to top. The selected layer gets either the erase
     * stencil or the live stroke drawn right after it, so the stroke appears between that layer
     * and the layers above. The negative height in each draw keeps the texture's row order when
     * copying between framebuffers.
     */
    private void drawMergedFrameBuffer()
    {
        mergedFrameBuffer.begin();
        fbSpriteBatch.begin();

        if (paintBackground)
            Gdx.gl20.glClearColor(backgroundColour.r, backgroundColour.g, backgroundColour.b, 1);
        else
            Gdx.gl20.glClearColor(0, 0, 0, 0);

        // Also clears the stencil, so the erase mask never carries over between frames.
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);

        beforeDrawFinishedSegments(fbSpriteBatch, mergedFrameBuffer);

        // Resets any fade tint left from the previous paint.
        fbSpriteBatch.setColor(Color.WHITE);

        for (int i = 0; i < layerFrameBuffers.length; i++)
        {
            beforeDrawLayer(fbSpriteBatch, mergedFrameBuffer, i);

            if (state == State.ERASE)
            {
                if (i == selectedLayerIndex)
                    drawEraseStencil();

                fbSpriteBatch.draw(layerFrameBuffers[i].getColorBufferTexture(),
                        0, getHeight(), getWidth(), -getHeight());
                // Flushing before the stencil test is disabled makes sure the queued layer draw is
                // the one the test applies to.
                fbSpriteBatch.flush();
                Gdx.gl20.glDisable(GL20.GL_STENCIL_TEST);
            } else
            {
                // The tint is not reset inside the loop, so once set it stays for every higher
                // layer, except that drawCurrentSegmentEnds resets it to white after the selected
                // layer.
                if (fadeForegroundWhenColouringIn && i > selectedLayerIndex)
                    fbSpriteBatch.setColor(0.7f, 0.7f, 0.7f, 0.7f);

                fbSpriteBatch.draw(layerFrameBuffers[i].getColorBufferTexture(),
                        0, getHeight(), getWidth(), -getHeight());

                if (i == selectedLayerIndex)
                {
                    if (fingersDown != 0)
                        fbSpriteBatch.draw(currentlyDrawingFrameBuffer.getColorBufferTexture(),
                                0, getHeight(), getWidth(), -getHeight());

                    // Tails are never cached; they are redrawn from drawnToIndex on every paint.
                    drawCurrentSegmentEnds();
                }
            }
        }

        fbSpriteBatch.end();
        mergedFrameBuffer.end();
    }

    protected void setDefaultCamera(ScribbleSpriteBatch spriteBatch)
    {
        setDefaultCamera(spriteBatch, orthographicCamera);
    }

    /**
     * Resumes from the layer's drawn count. A value of -1 clears the buffer first, so a layer with
     * segments A and B and count -1 is cleared, then A and B are drawn, leaving the count at 2.
     * Finished segments cache their draw points through drawSegment. With chunking, the loop stops
     * after any segment that pushes the elapsed time past 10 ms, and the recorded count lets the
     * next call continue from there.
     */
    private void drawLayerSegments(int index, boolean chunkItUp)
    {
        Array<DrawingSegment> segments = layerSegmentLists.get(index);

        if (drawnToSegmentIndex[index] == segments.size)
        {
            return;
        }

        // Buffers have not been created yet, so the layer stays pending.
        if (layerFrameBuffers[0] == null)
            return;

        layerFrameBuffers[index].begin();
        fbSpriteBatch.begin();

        long startTime = TimeUtils.millis();

        for (int i = drawnToSegmentIndex[index]; i < segments.size; i++)
        {
            // An index of -1 means the layer has to be cleared and redrawn from the start
            if (i == -1)
            {
                Gdx.gl20.glClearColor(0, 0, 0, 0);
                Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
                drawnToSegmentIndex[index] = i + 1;
            } else
            {
                drawSegment(segments.get(i), 0, segments.get(i).Points.size, fbSpriteBatch, false);
                drawnToSegmentIndex[index] = i + 1;

                if (chunkItUp && TimeUtils.millis() - startTime > 10)
                    break;
            }
        }

        fbSpriteBatch.end();
        layerFrameBuffers[index].end();
    }

    /**
     * Walks backwards from lastIndexToCheck, storing each edge's direction in a five-slot ring. As
     * soon as five directions are collected and no neighbouring pair in the ring differs by more
     * than about 22.5 degrees, it returns i + 2 as a split point on a straight run, where cutting
     * the spline shows no kink. The walk never goes below drawnToIndex + 10, and it returns -1 if
     * no straight run is found.
     */
    private int getStraightSplitIndex(DrawingSegment drawingSegment, int drawnToIndex, int lastIndexToCheck)
    {
        float[] angles = new float[5];
        int cnt = 0;

        int i = lastIndexToCheck;

        while (i >= drawnToIndex + 10)
        {
            int listIndex = i % angles.length;

            Vector2 point = drawingSegment.Points.get(i - 1);
            Vector2 nextPoint = drawingSegment.Points.get(i);
            angles[listIndex] = (float)Math.atan2(point.y - nextPoint.y, point.x - nextPoint.x);
            cnt++;

            if (cnt >= 5 && !hasChangeOfDirection(angles))
                return i + 2;

            i--;
        }

        return -1;
    }

    private boolean hasChangeOfDirection(float[] angles)
    {
        for (int i = 1; i < angles.length; i++)
            if (ScribbleMath.getRadiansDifference(angles[i - 1], angles[i]) > 0.3926991f)
                return true;

        return false;
    }

    /**
     * For each live stroke with more than 32 undrawn points, finds a straight split point before
     * the last five points, draws up to it into the scratch buffer and advances drawnToIndex.
     * Example: with drawnToIndex 0 and 40 points, the search starts at 35; a straight run found at
     * 30 returns 32, which becomes 33, so the spline is drawn with end index 34 and drawnToIndex
     * becomes 33.
     */
    private void drawCurrentSegmentStarts()
    {
        for (int pointerIndex = 0; pointerIndex < MAX_POINTERS; pointerIndex++)
            if (currentPointList[pointerIndex] != null)
            {
                int di = drawnToIndex[pointerIndex];

                if (currentPointList[pointerIndex].Points.size - di > 32)
                {
                    int ss = currentPointList[pointerIndex].Points.size - 5; // leave the last 5 points to settle down
                    ss = getStraightSplitIndex(currentPointList[pointerIndex], di, ss);

                    if (ss == -1)
                        break; // no sub segment to draw yet
                    else
                    {
                        ss++;
                        drawSegment(currentPointList[pointerIndex], di, ss + 1, fbSpriteBatch, true);
                        drawnToIndex[pointerIndex] = ss;
                    }
                }
            }

        fbSpriteBatch.setColor(Color.WHITE);
    }

    /**
     * Draws each live stroke from its settled index to the end every frame and times the draw,
     * which feeds addDrawPoint's rule for splitting slow strokes.
     */
    private void drawCurrentSegmentEnds()
    {
        for (int pointerIndex = 0; pointerIndex < MAX_POINTERS; pointerIndex++)
            if (currentPointList[pointerIndex] != null)
            {
                long startTime = TimeUtils.millis();
                drawSegment(currentPointList[pointerIndex], Math.max(drawnToIndex[pointerIndex], 0), currentPointList[pointerIndex].Points.size, fbSpriteBatch, true);
                segmentDrawTime[pointerIndex] = (int)(TimeUtils.millis() - startTime);
            }

        fbSpriteBatch.setColor(Color.WHITE);
    }

    /**
     * Finished segments compute their interpolated points once and cache them on the segment. Live
     * segments are recomputed on every call because their points keep changing. Cached points are
     * used as they are, whatever indices are passed.
     */
    protected void drawSegment(DrawingSegment drawingSegment, int startFromIndex, int splineIndex, SpriteBatch spriteBatch, boolean currentSegment)
    {
        if (drawingSegment == null || drawingSegment.Points.size == 0)
            return;

        Array<Vector2> drawPoints;

        if (drawingSegment.DrawPoints == null)
        {
            drawPoints = drawPointsCalculator.getSplineInterpolationSegmentPoints(drawingSegment.Points, startFromIndex, splineIndex, drawingSegment.Size, currentSegment);

            if (!currentSegment)
                drawingSegment.DrawPoints = drawPoints;
        } else
            drawPoints = drawingSegment.DrawPoints;

        drawSplineInterpolation(drawPoints, spriteBatch, drawingSegment.Size, drawingSegment.Colour);
    }

    private void drawSplineInterpolation(Array<Vector2> points, SpriteBatch spriteBatch, float lineSize, float colour)
    {
        float lineWidthPx = getLineWidthPx(lineSize);
        spriteBatch.setPackedColor(colour);

        // A transparent colour marks an erase stroke. Blending is turned off so the brush writes
        // straight into the layer, using the alpha-stencil shader.
        boolean isErase = spriteBatch.getColor().a == 0;

        if (isErase)
        {
            spriteBatch.disableBlending();
            spriteBatch.setShader(GlCache.getShaders().getAlphaStencil());
        }

        for (int i = 0; i < points.size; i++)
        {
            Vector2 nextPoint = points.get(i);
            // Points are normalised, so they are scaled by the merged buffer size, which all the
            // buffers share.
            drawPoint(spriteBatch,
                    nextPoint.x * mergedFrameBuffer.getWidth(),
                    nextPoint.y * mergedFrameBuffer.getHeight(),
                    lineWidthPx);
        }

        if (isErase)
        {
            spriteBatch.enableBlending();
            spriteBatch.setShader(null);
        }
    }

    /**
     * The pointer is not range-checked here, so callers must pass an index below MAX_POINTERS.
     */
    public void touchedOutsideCanvas(int x, int y, int pointer)
    {
        outsideCanvasTouches[pointer].set(x, y);
    }

    public boolean canUndo()
    {
        return selectLayerForUndo.size > 0;
    }

    public boolean canRedo()
    {
        return redoList.size > 0;
    }

    /**
     * Pops the layer index and moves that layer's last segment onto the redo stacks. Marking the
     * layer -1 forces a clear and full redraw, because a removed stroke cannot be taken out of the
     * buffer incrementally. An empty layer consumes the undo entry without any other change.
     */
    public void undo()
    {
        if (selectLayerForUndo.size == 0)
            return;

        int layerIndex = selectLayerForUndo.removeIndex(selectLayerForUndo.size - 1);
        Array<DrawingSegment> segments = layerSegmentLists.get(layerIndex);

        if (segments.size > 0)
        {
            DrawingSegment segment = segments.removeIndex(segments.size - 1);
            redoList.add(segment);
            redoLayers.add(layerIndex);
            drawnToSegmentIndex[layerIndex] = -1;
            drawingChanged = true;
        }
    }

    /**
     * Re-adding through addSegmentToLayer pushes a new undo entry. The segment is appended, so the
     * layer redraws incrementally without a clear.
     */
    public void redo()
    {
        if (redoList.size > 0)
        {
            int layerIndex = redoLayers.removeIndex(redoLayers.size - 1);
            DrawingSegment segment = redoList.removeIndex(redoList.size - 1);
            addSegmentToLayer(layerIndex, segment);
        }
    }

    private void addSegmentToLayer(int layerIndex, DrawingSegment segment)
    {
        layerSegmentLists.get(layerIndex).add(segment);
        selectLayerForUndo.add(layerIndex);
        drawingChanged = true;
    }

    @Override
    public boolean update(float delta)
    {
        // Only WebGL builds switch the system cursor: a crosshair while the mouse is over the
        // canvas, an arrow elsewhere. Input y is flipped to a bottom origin to match getBottom and
        // getTop.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL)
        {
            mouseScreenPosition.set(Gdx.input.getX(), BaseScreen.getScreenHeight() - Gdx.input.getY());

            if (mouseScreenPosition.x < getLeft() || mouseScreenPosition.x > getRight() ||
                    mouseScreenPosition.y < getBottom() || mouseScreenPosition.y > getTop())
            {
                Gdx.graphics.setSystemCursor(Cursor.SystemCursor.Arrow);
            } else
                Gdx.graphics.setSystemCursor(Cursor.SystemCursor.Crosshair);
        }

        return super.update(delta);
    }

    /**
     * Parses the image and precomputes draw points on the calling thread, then posts the state
     * change to the render thread, where setLayerCount requires it to run. The data is returned
     * before it has been applied, or null if the reader yields none.
     */
    public DrawingData loadDrawing(byte[] imageBytes) throws ImageVersionException
    {
        final DrawingData drawingData = DrawingReader.getDrawing(imageBytes);

        if (drawingData == null)
            return null;

        drawingData.preCalculateDrawPoints();

        Gdx.app.postRunnable
                (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setLoadedDrawingData(drawingData);
                            }
                        }
                );

        return drawingData;
    }

    private void setLoadedDrawingData(DrawingData drawingData)
    {
        backgroundColour = drawingData.getBackgroundColour();
        selectLayerForUndo = drawingData.layerUndoData;

        // setLayerCount installs fresh empty lists, so the loaded lists must be assigned after it.
        setLayerCount(drawingData.layerSegments.size);
        layerSegmentLists = drawingData.layerSegments;

        resetFrameBuffers();
    }

    /**
     * Replaces the layer lists with empty ones, disposes the old layer buffers, marks every layer
     * for a full redraw and empties the redo stacks. New buffers are created on the next paint.
     */
    private void setLayerCount(int totalLayers)
    {
        if (!GwtHelper.get().isUiThread() && GdxUtils.isDebugOrDesktop())
            throw new RuntimeException("We should only set the layer count on the UI thread");

        createFrameBuffersOnPaint = true;

        layerSegmentLists = new Array<>();

        for (int i = 0; i < totalLayers; i++)
            layerSegmentLists.add(new Array<DrawingSegment>());

        if (layerFrameBuffers != null)
            for (int i = 0; i < layerFrameBuffers.length; i++)
                disposeFrameBuffer(layerFrameBuffers[i]);

        layerFrameBuffers = new FrameBuffer[totalLayers];
        drawnToSegmentIndex = new int[totalLayers];
        Arrays.fill(drawnToSegmentIndex, -1);
        redoList = new Array<>();
        redoLayers = new IntArray();
    }

    public void resetFrameBuffers()
    {
        createFrameBuffersOnPaint = true;
    }

    public float getLineWidthPx(float size)
    {
        // Uses the actual buffer size once it exists, because that is the pixel grid strokes are
        // drawn on.
        float width = mergedFrameBuffer == null ? getWidth() : mergedFrameBuffer.getWidth();
        float height = mergedFrameBuffer == null ? getHeight() : mergedFrameBuffer.getHeight();
        return getLineWidthPx(size, width, height);
    }

    public boolean getDrawingChanged()
    {
        return drawingChanged;
    }

    public void setDrawingChanged(boolean drawingChanged)
    {
        this.drawingChanged = drawingChanged;
    }

    /**
     * Returns null while any layer still awaits its clear and redraw. Otherwise it scales the
     * merged texture into a square temporary framebuffer, reads it back as a pixmap and disposes
     * the temporary batch and buffer in the finally block.
     */
    public Pixmap getThumbnailFromBuffer(int thumbSize)
    {
        if (hasUndrawnBuffer())
            return null;

        FrameBuffer thumbnailFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
                thumbSize, thumbSize, false);
        Pixmap thumbPixmap;
        thumbnailFrameBuffer.begin();

        ScribbleSpriteBatch thumbnailSpriteBatch = new ScribbleSpriteBatch();

        try
        {
            thumbnailSpriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

            OrthographicCamera orthographicCamera = new OrthographicCamera(thumbSize, thumbSize);
            setDefaultCamera(thumbnailSpriteBatch, orthographicCamera);

            thumbnailSpriteBatch.begin();
            thumbnailSpriteBatch.draw(mergedFrameBuffer.getColorBufferTexture(),
                    0, thumbnailFrameBuffer.getHeight(), thumbnailFrameBuffer.getWidth(), -thumbnailFrameBuffer.getHeight());
            thumbnailSpriteBatch.end();

            thumbPixmap = ScreenUtils.getFrameBufferPixmap(0, 0, thumbSize, thumbSize);
            thumbPixmap.setFilter(Pixmap.Filter.BiLinear);
        } finally
        {
            thumbnailFrameBuffer.end();
            thumbnailSpriteBatch.dispose();
            thumbnailFrameBuffer.dispose();
        }

        return thumbPixmap;
    }

    private boolean hasUndrawnBuffer()
    {
        for (int layer = 0; layer < drawnToSegmentIndex.length; layer++)
            if (drawnToSegmentIndex[layer] == -1)
                return true;

        return false;
    }

    /**
     * Counts the segments in every layer and adds the number of points in pointer 0's live stroke,
     * if there is one.
     */
    public int segmentCount()
    {
        int result = 0;

        for (int i = 0; i < layerSegmentLists.size; i++)
            result += layerSegmentLists.get(i).size;

        if (currentPointList[0] != null)
            result += currentPointList[0].Points.size;

        return result;
    }

    /**
     * Selecting the active state again returns the canvas to DRAWING.
     */
    public void toggleState(State newState)
    {
        if (state == newState)
            setState(State.DRAWING);
        else
            setState(newState);
    }

    public int layerCount()
    {
        return layerSegmentLists.size;
    }

    public boolean frameBuffersCreated()
    {
        return mergedFrameBuffer != null;
    }

    private DrawingSegment[] CreateCurrentPointArray()
    {
        return new DrawingSegment[MAX_POINTERS];
    }

    /**
     * The value goes to DrawingData.addMetadata in getDrawingBytes; this version supplies none.
     */
    public HashMapMultiType getFileMetadata()
    {
        return null;
    }
}
