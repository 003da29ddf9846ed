// Stand-in for androidx MultiDex: does nothing, since ART loads every dex file of the app itself.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
