// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// CacheFlag: the cache hints passed to InterstitialAd.loadAd. Ignored by the stand-in.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
