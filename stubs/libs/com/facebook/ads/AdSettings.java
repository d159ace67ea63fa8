// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// AdSettings: global ad settings. addTestDevice does nothing here.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        // Nothing to configure: the stand-in serves no ads.
    }
}
