package com.solvetor.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes primitives and strings into a byte array, big-endian; toByteArray still works after
 * close.
 */
public class PrimitiveByteArrayOutputStream extends DataOutputStream {

    public PrimitiveByteArrayOutputStream() {
        super(new ByteArrayOutputStream());
    }

    /** Its UTF-8 byte length as an int, then the bytes. */
    public void writeString(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        write(bytes);
    }

    public byte[] toByteArray() {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
