/*
 * Copies the first entry of an open zip file into memory; any further entries are ignored.
 */
package com.solvetor.gwtunsafehelper.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHandler {

    /** The first entry's bytes; the caller closes the zip file. */
    public static ByteArrayOutputStream unzipSingleFile(ZipFile zipFile) throws IOException {
        // An archive with no entries throws NoSuchElementException here.
        ZipEntry entry = zipFile.entries().nextElement();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream inputStream = zipFile.getInputStream(entry)) {
            inputStream.transferTo(outputStream);
        }
        return outputStream;
    }
}
