package velsatia.repost.downloderforinsagram;

import apistub.PhotoApiStub;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import okhttp3.HttpUrl;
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

    /** A stored session, as LoginActivity leaves it after the sign-in page. */
    protected static void signIn() throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(
                HttpUrl.get(server.baseUrl()).resolve("/accounts/login/").toString()).openConnection();
        page.getInputStream().close();
        StringBuilder cookie = new StringBuilder();
        for (int i = 1; page.getHeaderFieldKey(i) != null; i++) {
            if (page.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                cookie.append(cookie.length() > 0 ? "; " : "").append(page.getHeaderField(i).split(";")[0]);
            }
        }
        Application.getInstance().getCookieManager().setCookie(cookie.toString());
    }
}
