package velsatia.repost.downloderforinsagram.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import okhttp3.HttpUrl;

import velsatia.repost.downloderforinsagram.loginutils.ApiFactory;
import velsatia.repost.downloderforinsagram.loginutils.Application;
import velsatia.repost.downloderforinsagram.loginutils.CookieManager;
import velsatia.repost.downloderforinsagram.utils.StringUtil;

/**
 * The app's start. With a stored session it goes straight to StoryMediaActivity; without one it
 * shows the service's sign-in page and keeps the page's cookies once they name the user.
 */
public class LoginActivity extends AppCompatActivity {

    WebView loginview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CookieManager mCookieManager = Application.getInstance().getCookieManager();
        if (!StringUtil.isEmpty(mCookieManager.getCookie())) {
            openStories();
            return;
        }
        loginview = new WebView(this);
        loginview.getSettings().setJavaScriptEnabled(true);
        loginview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The user is signed in once the page's cookies hold ds_user_id; StoryMediaActivity
                // reads the user's id from it.
                String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
                if (cookie != null && cookie.contains("ds_user_id")) {
                    mCookieManager.setCookie(cookie);
                    openStories();
                }
            }
        });
        setContentView(loginview);
        // The sign-in page lives on the same server as the API.
        loginview.loadUrl(HttpUrl.get(ApiFactory.getEndpoint()).resolve("/accounts/login/").toString());
    }

    private void openStories() {
        startActivity(new Intent(this, StoryMediaActivity.class));
        finish();
    }
}
