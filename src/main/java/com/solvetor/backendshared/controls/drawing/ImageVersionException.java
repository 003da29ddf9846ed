/*
 * Signals a drawing header whose version exceeds what DrawingReader handles; as an IOException
 * subtype it is checked.
 */
package com.solvetor.backendshared.controls.drawing;

import java.io.IOException;

public class ImageVersionException extends IOException {
    public ImageVersionException(String message) {
        super(message);
    }

    public ImageVersionException() {

    }
}
