package velsatia.repost.downloderforinsagram.loginutils;

import android.content.Context;

/**
 * Keeps the signed-in user's cookie string, as the sign-in page left it, across restarts. An empty
 * string means no one is signed in.
 */
public class CookieManager {

    private static final String KEY_COOKIE = "cookie";

    private final PreferenceHelper mPreferenceHelper;

    public CookieManager(Context context) {
        mPreferenceHelper = new PreferenceHelper(context);
    }

    public String getCookie() {
        return mPreferenceHelper.getString(KEY_COOKIE, "");
    }

    public void setCookie(String cookie) {
        mPreferenceHelper.putString(KEY_COOKIE, cookie);
    }

    /**
     * Also drops the web view's cookies, or the sign-in page would sign the same user in again.
     */
    public void clearCookie() {
        mPreferenceHelper.putString(KEY_COOKIE, "");
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
