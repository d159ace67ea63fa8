// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// AdListener: the callbacks the app overrides for banner ads. The stand-ins only ever call onError.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
