// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// AdError: the message passed to AdListener.onError. Carries no other data.
package com.facebook.ads;

public class AdError {

    /** The stand-ins' only error: there is never an ad to fill the slot. */
    public static final AdError NO_FILL = new AdError("No fill (stand-in ad library: no ads are served)");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
