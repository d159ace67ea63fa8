// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// InterstitialAdListener: AdListener plus the two interstitial callbacks the app overrides.
// The stand-in InterstitialAd never displays anything, so those two are never called by it.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
