/*
 * Decodes the byte layout produced by DrawingToByteWriter back into a DrawingData. The first byte
 * carries a compression flag in its top bit and the format version in the rest; the remaining
 * bytes are optionally decompressed and then read field by field, with higher versions adding a
 * timestamp, metadata and background colour, undo data and multiple layers. Counts read from the
 * stream are checked against the bytes left before looping, and read errors yield null. The
 * metadata and no-layers entry points stop before segment data.
 */
package com.solvetor.backendshared.controls.drawing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.io.PrimitiveByteArrayInputStream;
import com.solvetor.utils.string.HashMapMultiType;
import com.solvetor.utils.string.StringUtils;

import java.io.IOException;

public class DrawingReader {

    public static DrawingData getDrawing(byte[] bytes) throws ImageVersionException {
        return getDrawing(bytes,false);
    }
    private static DrawingData getDrawing(byte[] bytes, boolean excludeSegmentData) throws ImageVersionException {
        //Extract the compression flag and the version
        boolean compressed = (bytes[0] & DrawingToByteWriter.COMPRESSION_MASK) != 0;
        // Clearing the flag bit leaves a version from 0 to 127; anything above 4 is rejected, and
        // 0 to 4 each decide which fields follow.
        byte version = (byte) (bytes[0] & ~DrawingToByteWriter.COMPRESSION_MASK);

        if (version > 4)
            throw new ImageVersionException("Unable to process version " + version);

        // bytes[0] has already been read, so an empty array throws ArrayIndexOutOfBoundsException
        // before this point.
        byte[] newBytes = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, newBytes, 0, newBytes.length);
        if (compressed) {
            newBytes = GwtHelper.get().decompressByteArray(newBytes);
        }
        PrimitiveByteArrayInputStream pbi = new PrimitiveByteArrayInputStream(newBytes);
        DrawingData drawing;


        try {
            drawing = new DrawingData();
            // Fields are read in the order the writer emits them: timestamp, metadata string,
            // background colour float, undo bytes, then layers.
            if (version >= 3) {
                drawing.timestamp = pbi.readLong();
            }
            if (version >= 1) {
                String metadata = pbi.readString();
                // An empty metadata string keeps the map DrawingData created.
                if (!StringUtils.isNullOrEmpty(metadata)) {
                    drawing.metadata = JsonManager.getObject(metadata, HashMapMultiType.class);
                }

                float floatColour = pbi.readFloat();
                drawing.setBackgroundFloatColour(floatColour);
            }
            if (version >= 4) {
                // Each undo entry is one byte, so the count may not exceed the remaining bytes.
                int layerUndoSize = readCount(pbi, 1);
                for (int i = 0; i < layerUndoSize; i++) {
                    drawing.layerUndoData.add(pbi.readByte());
                }

            }
            // For metadata or no-layer requests reading stops here, leaving layerSegments as the
            // empty array.
            if (excludeSegmentData) return drawing;


            //v1 only has one layer
            if (version <= 1) {
                // Versions 0 and 1 carry no layer or segment counts; segments are read back to
                // back until no bytes remain, all into one layer.
                drawing.layerSegments = readVersion1Segments(pbi);
            } else {
                // Minimum sizes are 4 bytes per layer (its segment count) and 10 per segment (two
                // floats and a short), so an oversized count is caught before the loop.
                int layerCount = readCount(pbi, 4);
                for (int layer = 0; layer < layerCount; layer++) {
                    drawing.layerSegments.add(new Array<DrawingSegment>());
                    int segmentCount = readCount(pbi, 10);
                    while (segmentCount-- > 0) {
                        DrawingSegment segment = readDrawingSegment(pbi);
                        drawing.layerSegments.get(layer).add(segment);
                    }
                }
            }

        } catch (IOException e) {
            // Read failures are logged and null is returned, so callers must handle a null
            // drawing.
            ErrorHandler.logError(e, true);
            return null;
        } finally {
            try {
                pbi.close();
            } catch (IOException e) {
                ErrorHandler.logError(e, true);
                // Returning from finally overrides the try block's result, so a close failure also
                // gives null.
                return null;
            }
        }

        return drawing;
    }

    private static DrawingSegment readDrawingSegment(PrimitiveByteArrayInputStream pbi) throws IOException {
        DrawingSegment segment = new DrawingSegment();
        segment.Colour = pbi.readFloat();

        segment.Size = pbi.readFloat();
        int drawingPointsSize = pbi.readShort();
        // Each point takes 8 bytes, two floats; e.g. with 40 bytes left at most 5 points are
        // accepted.
        if (drawingPointsSize > pbi.available() / 8)
            throw new IOException("Invalid point count " + drawingPointsSize);
        while (drawingPointsSize-- > 0) {
            float x = pbi.readFloat(), y = pbi.readFloat();
            segment.Points.add(new Vector2(x, y));
        }
        return segment;
    }

    /**Reads a count and checks that the remaining data can hold that many items of at least the given byte size*/
    private static int readCount(PrimitiveByteArrayInputStream pbi, int minBytesPerItem) throws IOException {
        int count = pbi.readInt();
        // Rejects negative counts and counts too large for the remaining bytes; e.g. with 20 bytes
        // left and 10 bytes per item, a count of 3 fails.
        if (count < 0 || count > pbi.available() / minBytesPerItem)
            throw new IOException("Invalid count " + count);
        return count;
    }

    private static Array<Array<DrawingSegment>> readVersion1Segments(PrimitiveByteArrayInputStream pbi) throws IOException {
        Array<Array<DrawingSegment>> layers;
        layers = new Array<>();
        Array<DrawingSegment> segments = new Array<>();
        layers.add(segments);
        while (pbi.available() > 0) {
            DrawingSegment segment = readDrawingSegment(pbi);
            segments.add(segment);
        }
        return layers;
    }

    public static HashMapMultiType getDrawingMetadata(byte[] bytes) throws ImageVersionException {
        DrawingData drawing = getDrawing(bytes, true);
        if(drawing==null) return null;
        return drawing.metadata;
    }
    public static DrawingData getDrawingDataNoLayers(byte[] bytes) throws ImageVersionException {
        return getDrawing(bytes,true);
    }

    public static boolean isCompressed(byte[] imageData) {
        return imageData!=null && imageData.length!=0 && (imageData[0] & DrawingToByteWriter.COMPRESSION_MASK) != 0;
    }

    /**Takes a data which might be compressed and returns it decompressed*/
    public static byte[] getDecompressedData(byte[] imageData){
        // Uncompressed data comes back as the same array; compressed data is decoded and
        // re-encoded uncompressed, which also writes a new timestamp.
        if(!isCompressed(imageData)) return imageData;
        try {
            return DrawingToByteWriter.getBytes(getDrawing(imageData),false).getBytes();
        } catch (ImageVersionException e) {
            throw new RuntimeException(e);
        }
    }
    public static Long getDrawingTimestamp(byte[] data) {
        // Null input, a failed parse and an unsupported version all give 0.
        if(data==null) return 0L;
        try {
            DrawingData drawing = DrawingReader.getDrawingDataNoLayers(data);
            if (drawing == null) return 0L;
            return drawing.timestamp;
        } catch (ImageVersionException e) {
            e.printStackTrace();
        }
        return 0L;
    }
}
