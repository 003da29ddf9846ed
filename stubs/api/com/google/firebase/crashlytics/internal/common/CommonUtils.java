// Stand-in for Firebase Crashlytics' CommonUtils: the root check; the device is not rooted.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isRooted(Context context) {
        return false;
    }
}
