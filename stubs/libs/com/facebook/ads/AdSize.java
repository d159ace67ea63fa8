// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// AdSize: the banner size constant the app passes. The stand-in AdView ignores it and stays empty.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
