package com.solvetor.utils.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads what PrimitiveByteArrayOutputStream writes, in the same (big-endian) byte order.
 */
public class PrimitiveByteArrayInputStream extends DataInputStream {

    public PrimitiveByteArrayInputStream(byte[] bytes) {
        super(new ByteArrayInputStream(bytes));
    }

    /** A UTF-8 byte length as an int, then the bytes; a length of 0 reads as empty. */
    public String readString() throws IOException {
        byte[] bytes = new byte[readInt()];
        readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
