// Stand-in for the Facebook SDK's CallbackManager: takes activity results; none belong to a
// pending Facebook call, since the stand-in's calls answer without starting an activity.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
