/*
 * Serialises a DrawingData into the versioned byte format that DrawingReader decodes.
 * writeByteArray emits timestamp, metadata JSON, background colour, undo bytes, then each layer's
 * segments with colour, size, point count and coordinates; getBytesInternal optionally compresses
 * that body and prefixes one header byte holding the version plus the compression flag. Each
 * getBytes call uses a fresh writer, because the timestamp chosen while writing is kept in a field
 * and returned with the bytes in WriteData.
 */
package com.solvetor.backendshared.controls.drawing;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.io.PrimitiveByteArrayOutputStream;

import java.io.IOException;

public class DrawingToByteWriter {

    /**
     * Top bit of the header byte; the version occupies the lower seven bits.
     */
    public static final byte COMPRESSION_MASK = (byte) (1 << 7);
    private static final byte CURRENT_VERSION = 4;
    private long timeStamp;

    public static WriteData getBytes(DrawingData data, boolean compress) {
        return new DrawingToByteWriter().getBytesInternal(data, compress);
    }

    /**
     * When set, a fixed timestamp is written so output bytes are repeatable.
     */
    public static boolean isUnitTest =false;

    private WriteData getBytesInternal(DrawingData data,final boolean compress) {

        PrimitiveByteArrayOutputStream stream = new PrimitiveByteArrayOutputStream();
        byte[] output;
        try {
            stream = getBytes(data, stream);
        } catch (IOException e) {
            ErrorHandler.logError(e, true);
            // On a write failure null is returned instead of WriteData.
            return null;
        }
        output = stream.toByteArray();
        if(compress){
            output=GwtHelper.get().compressByteArray(output);
        }
        byte[] out = new byte[output.length + 1];
        System.arraycopy(output, 0, out, 1, output.length);
        // Adding the mask sets bit 7 because the version is below 128; e.g. compressed version 4
        // gives header bits 1000 0100.
        out[0] = (byte) (compress ? COMPRESSION_MASK+CURRENT_VERSION : CURRENT_VERSION);
        return new WriteData(out,timeStamp);
    }

    private PrimitiveByteArrayOutputStream getBytes(DrawingData drawingData, PrimitiveByteArrayOutputStream stream) throws IOException {
        try {
            // The argument stream is replaced by the one writeByteArray builds; the finally closes
            // whichever is held, the argument if writing throws.
            stream = writeByteArray(drawingData);
        } finally {
            if (stream != null)
                stream.close();
        }
        return stream;
    }

    private PrimitiveByteArrayOutputStream writeByteArray(DrawingData drawingData) throws IOException {
        PrimitiveByteArrayOutputStream stream;
        stream = new PrimitiveByteArrayOutputStream();
        timeStamp = isUnitTest?1593012676102l:TimeUtils.millis();
        stream.writeLong(timeStamp);
        if (drawingData.metadata.size() > 0) {
            stream.writeString(JsonManager.getString(drawingData.metadata, false));
        } else {
            // Empty metadata is written as an int 0 in place of a JSON string.
            stream.writeInt(0);
        }
        stream.writeFloat(drawingData.getBackgroundFloatColour());
        stream.writeInt(drawingData.layerUndoData.size);
        for (int i = 0; i < drawingData.layerUndoData.size; i++) {
            // Each undo value is narrowed to one byte, so values outside byte range lose their
            // upper bits.
            stream.writeByte((byte) drawingData.layerUndoData.get(i));
        }

            stream.writeInt(drawingData.layerSegments.size);
            for (int layer = 0; layer < drawingData.layerSegments.size; layer++) {
                Array<DrawingSegment> segmentList = drawingData.layerSegments.get(layer);
                stream.writeInt(segmentList.size);
                for (int i = 0; i < segmentList.size; i++) {
                    DrawingSegment segment = segmentList.get(i);
                    stream.writeFloat(segment.Colour);
                    stream.writeFloat(segment.Size);
                    // The reader takes this short as the point count, so a segment's point count
                    // must stay within short range to read back correctly.
                    stream.writeShort((short) segment.Points.size);
                    for (int p = 0; p < segment.Points.size; p++) {
                        stream.writeFloat(segment.Points.get(p).x);
                        stream.writeFloat(segment.Points.get(p).y);
                    }
                }
            }

        return stream;
    }
    /**
     * Pairs the header-prefixed bytes with the timestamp written into them, so callers get the
     * stamp without parsing.
     */
    public static class WriteData{

            private final byte[] bytes;
        private final long timeStamp;

        public WriteData(byte[] bytes, long timeStamp){
                this.bytes=bytes;
                this.timeStamp=timeStamp;
            }

        public byte[] getBytes(){
            return bytes;
        }
        public long getTimeStamp(){return timeStamp;}
    }
}
