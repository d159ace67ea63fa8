// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// AdView: an empty android View that never loads or shows a banner. loadAd() reports "no fill"
// to the listener's onError, posted on the main Looper like a real network callback.
// destroy() drops the listener.
// It does not draw anything, make network requests or log impressions.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private AdListener adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Never loads an ad: tells the listener (if any) that none is available. */
    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Drops the listener, so nothing reaches it after its screen is gone. */
    public void destroy() {
        adListener = null;
    }

    /** No banner ever fills it, so it takes no room in its container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
