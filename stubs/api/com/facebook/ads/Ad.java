// Stand-in for Audience Network's Ad: an ad that can be loaded and destroyed.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
