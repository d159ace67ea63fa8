// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), written from the app's calls.
// AdError: an error code and message passed to AdListener.onError. Carries no other data.
package com.facebook.ads;

public class AdError {

    /** Code used by the stand-ins: there is never an ad to fill the slot. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill (stand-in ad library: no ads are served)");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ": " + errorMessage + "}";
    }
}
