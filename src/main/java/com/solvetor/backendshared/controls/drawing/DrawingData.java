/*
 * Holds a drawing's layers of segments, background colour, metadata, undo bytes and timestamp, and
 * can precompute every segment's spline draw points in parallel. preCalculateDrawPoints flattens
 * all layers into one list, then started threads and the calling thread claim segments through a
 * shared atomic counter. Each loader builds its own DrawPointsCalculator, since that class keeps
 * per-instance scratch state. The background colour is kept both as a Color and as packed float
 * bits, and both setters update both forms.
 */
package com.solvetor.backendshared.controls.drawing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.HashMapMultiType;

import java.util.concurrent.atomic.AtomicInteger;

public class DrawingData {

    public long timestamp;

    private final Color color = new Color(Color.WHITE); //Drawing canvas background colour
    public Array<Array<DrawingSegment>> layerSegments = new Array<>(); //Layers
    public HashMapMultiType metadata = new HashMapMultiType();
    public IntArray layerUndoData = new IntArray();

    /**
     * Packed form of color, initialised from white so the two forms agree before any setter runs.
     */
    private float backgroundFloatColour=color.toFloatBits();
    /**Add a metadata value*/
    public void addMetadata(String key, String value){
        metadata.put(key, value);
    }

    /**Calculate the draw points of all segments, spread over the available cores*/
    public void preCalculateDrawPoints(){
        // On WebGL nothing is computed, so each segment's DrawPoints stays as it was.
        if(GdxUtils.isWebGl()) return;
        int threadCount = GwtHelper.get().getNumberOfCores();
        final AtomicInteger index = new AtomicInteger(0);
        final Array<DrawingSegment> segments = new Array<DrawingSegment>();
        for (Array<DrawingSegment> layer : layerSegments) {
            for (DrawingSegment seg : layer) {
                segments.add(seg);
            }
        }
        // Capping by segment count avoids idle loaders; e.g. 8 cores and 3 segments gives 2
        // started threads plus the caller. With no segments no thread starts and the caller's loop
        // exits at once.
        threadCount = Math.min(threadCount, segments.size);
        for (int i = 0; i < threadCount - 1; i++) {
            GwtHelper.get().runThreaded(new Runnable() {
                @Override
                public void run() {
                    loadSegmentThread(index, segments);
                }
            }, "segment-loader", false, true);
        }
        // The caller also loads segments and returns once no unclaimed index remains, which can be
        // before the started threads finish their last segment.
        loadSegmentThread(index, segments);
    }

    private void loadSegmentThread(AtomicInteger index, Array<DrawingSegment> segments) {
        DrawPointsCalculator calc = new DrawPointsCalculator();
        int cur;
        // getAndIncrement hands each index to exactly one thread, so no segment is calculated
        // twice.
        while ((cur = index.getAndIncrement()) < segments.size) {
            segments.get(cur).calculatePoints(calc);
        }
    }

    public float getBackgroundFloatColour() {
        return backgroundFloatColour;
    }

    public void setBackgroundFloatColour(float backgroundFloatColour) {
        this.backgroundFloatColour = backgroundFloatColour;
        // Decodes the float bits back into the Color so getBackgroundColour matches.
        Color.abgr8888ToColor(color,backgroundFloatColour);
    }

    public void setBackgroundFloatColour(Color color){
        backgroundFloatColour=color.toFloatBits();
        this.color.set(color);
    }

    public Color getBackgroundColour(){
      return this.color;
    }

    public void addMetadata(HashMapMultiType hashMapMultiType) {
        if(hashMapMultiType==null) return;
        this.metadata.putAll(hashMapMultiType);
    }
}
