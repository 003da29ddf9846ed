/*
 * Round-trips drawings through DrawingToByteWriter and DrawingReader. A shared builder makes a
 * two-layer drawing with metadata, a background colour, undo data and one segment per layer. The
 * first test writes it with and without compression and reads it back field by field. The second
 * checks that empty metadata reads back and that a changed first byte is refused as a newer
 * version. Each test constructs GwtUnsafeHelper before using the format.
 */
package com.solvetor.backendshared;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.controls.drawing.DrawingSegment;
import com.solvetor.backendshared.controls.drawing.DrawingToByteWriter;
import com.solvetor.backendshared.controls.drawing.ImageVersionException;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class DrawingFormatTest {

    private static DrawingData drawing() {
        DrawingData data = new DrawingData();
        // A non-ASCII title checks that metadata text survives the byte encoding.
        data.addMetadata("title", "Gärten");
        data.setBackgroundFloatColour(0.5f);
        data.layerUndoData.add(1);
        for (int layer = 0; layer < 2; layer++) {
            Array<DrawingSegment> segments = new Array<>();
            DrawingSegment segment = new DrawingSegment();
            // Layer 0 gets colour 3 and layer 1 colour 4, and the second point's y is 40 plus the
            // layer, so reading layer 1 must give 4 and (30, 41).
            segment.Colour = 3f + layer;
            segment.Size = 7.5f;
            segment.Points.add(new Vector2(1, 2), new Vector2(30, 40 + layer));
            segments.add(segment);
            data.layerSegments.add(segments);
        }
        return data;
    }

    @Test
    public void drawingReadsBackAsWrittenCompressedOrNot() throws Exception {
        new GwtUnsafeHelper();
        for (boolean compress : new boolean[]{false, true}) {
            DrawingToByteWriter.WriteData written = DrawingToByteWriter.getBytes(drawing(), compress);
            DrawingData read = DrawingReader.getDrawing(written.getBytes());

            // isCompressed reads the flag from the bytes alone, so it must match the option used
            // on each pass.
            assertEquals(compress, DrawingReader.isCompressed(written.getBytes()));
            // The writer's timestamp travels inside the bytes and must read back unchanged.
            assertEquals(written.getTimeStamp(), read.timestamp);
            assertEquals("Gärten", read.metadata.get("title"));
            assertEquals(0.5f, read.getBackgroundFloatColour(), 0f);
            assertEquals(1, read.layerUndoData.get(0));
            assertEquals(2, read.layerSegments.size);
            DrawingSegment segment = read.layerSegments.get(1).first();
            assertEquals(4f, segment.Colour, 0f);
            assertEquals(7.5f, segment.Size, 0f);
            assertEquals(new Vector2(30, 41), segment.Points.get(1));
        }
    }

    @Test
    public void emptyMetadataReadsBackAndNewerVersionIsRefused() throws Exception {
        new GwtUnsafeHelper();
        byte[] bytes = DrawingToByteWriter.getBytes(new DrawingData(), false).getBytes();
        assertEquals(0, DrawingReader.getDrawing(bytes).metadata.size());

        // Setting the first byte to 5 makes the reader see a version it does not accept, so
        // getDrawing must throw ImageVersionException.
        bytes[0] = 5;
        assertThrows(ImageVersionException.class, () -> DrawingReader.getDrawing(bytes));
    }
}
