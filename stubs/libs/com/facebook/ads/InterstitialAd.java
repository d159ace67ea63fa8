// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// InterstitialAd: never loads or shows a full-screen ad. loadAd(...) reports "no fill" to the
// listener's onError (posted on the main Looper), isAdLoaded() is always false and show() does
// nothing and returns false, so the app's "no ad loaded" paths run straight on.
// destroy() drops the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }

    /** Never loads an ad: tells the listener (if any) that none is available. */
    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = adListener;
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Drops the listener, so nothing reaches it after its screen is gone. */
    public void destroy() {
        adListener = null;
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing to show: returns false and calls no listener. */
    public boolean show() {
        return false;
    }
}
