package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import velsatia.repost.downloderforinsagram.activity.LoginActivity;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;
import velsatia.repost.downloderforinsagram.loginutils.Application;
import velsatia.repost.downloderforinsagram.loginutils.PreferenceHelper;

/** Sign-in on the service's page, a stored session, and sign-out. */
public class SignInTest extends AppTest {

    @Test
    public void signInPageStoresTheCookieAndOpensStories() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl().replace("api/v1/", "accounts/login/"), shadowOf(page).getLastLoadedUrl());

        Host.signInOnPage(page);

        String cookie = Application.getInstance().getCookieManager().getCookie();
        assertTrue(cookie, cookie.contains("ds_user_id=1001") && cookie.contains("sessionid="));
        assertEquals(StoryMediaActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToStoriesAndSignOutClearsIt() throws Exception {
        signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        StoryMediaActivity stories = Host.next(StoryMediaActivity.class);

        stories.findViewById(R.id.profile).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.logout).performClick();

        assertEquals("", Application.getInstance().getCookieManager().getCookie());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(stories.isFinishing());
    }

    /** The session store gives a long back as it was stored. */
    @Test
    public void storeGivesALongBackAsStored() {
        PreferenceHelper store = new PreferenceHelper(RuntimeEnvironment.getApplication());
        store.putLong("saved_at", 1_700_000_000_123L);
        assertEquals(1_700_000_000_123L, store.getLong("saved_at", 0));
    }
}
