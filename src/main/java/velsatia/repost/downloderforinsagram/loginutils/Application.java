package velsatia.repost.downloderforinsagram.loginutils;

/**
 * The app's Application, named in the manifest. It exists before any screen, so the API client
 * that the screens take in their field initializers is made here.
 */
public class Application extends android.app.Application {

    private static Application mInstance;
    private CookieManager mCookieManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mCookieManager = new CookieManager(this);
        DataManager.init();
    }

    public static Application getInstance() {
        return mInstance;
    }

    public CookieManager getCookieManager() {
        return mCookieManager;
    }
}
