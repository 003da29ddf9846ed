// Stand-in for Audience Network's AudienceNetworkAds: nothing to set up, since the ads are blank and made locally.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
