package velsatia.repost.downloderforinsagram;

import apistub.PhotoApiStub;
import java.io.IOException;
import okhttp3.HttpUrl;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import velsatia.repost.downloderforinsagram.loginutils.Application;

/** Every test class runs the app against its own API stand-in on the sample data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static PhotoApiStub server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * FileDownloader's last messages reach the app before a test ends: a batch still queued when
     * Robolectric clears the looper would block every later batch of the class.
     */
    @After
    public void drainDownloads() throws InterruptedException {
        Host.idleUntil(() -> false, 300);
    }

    /** A stored session, as LoginActivity leaves it after the sign-in page. */
    protected static void signIn() throws IOException {
        StringBuilder cookie = new StringBuilder();
        for (String answer : Host.signInPageCookies(HttpUrl.get(server.baseUrl()).resolve("/accounts/login/").toString())) {
            cookie.append(cookie.length() > 0 ? "; " : "").append(answer.split(";")[0]);
        }
        Application.getInstance().getCookieManager().setCookie(cookie.toString());
    }
}
