// Stand-in for Audience Network's AdError: why an ad failed (never, here: blank ads always load).
package com.facebook.ads;

public final class AdError {
    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
