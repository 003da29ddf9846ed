// Stand-in for Audience Network's AdSettings: test devices only matter to the real ad server.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
