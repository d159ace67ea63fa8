package velsatia.repost.downloderforinsagram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import apistub.PhotoApiStub;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import velsatia.repost.downloderforinsagram.loginutils.ApiFactory;

/** The host's part under Robolectric: the API stand-in, the WebView's sign-in, services, looper. */
public final class Host {
    private Host() {}

    /** Starts the stand-in on a data file (default: the sample) and points the app at it. */
    public static PhotoApiStub startServer() throws IOException {
        PhotoApiStub server = PhotoApiStub.start(new File(System.getProperty("api.data", "stubs/apiserver/sample/data.json")));
        System.setProperty(ApiFactory.ENDPOINT_PROPERTY, server.baseUrl());
        return server;
    }

    /** The Set-Cookie answers of the sign-in page at url. */
    public static List<String> signInPageCookies(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.getInputStream().close();
        List<String> cookies = new ArrayList<>();
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                cookies.add(connection.getHeaderField(i));
            }
        }
        return cookies;
    }

    /** What the WebView does: loads the page, keeps its cookies, and reports the page finished. */
    public static void signInOnPage(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        for (String cookie : signInPageCookies(url)) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /**
     * Robolectric creates no services: hand FileDownloader's binder to bindService. A new service
     * takes over FileDownloader's message flow, which the app's side claims once a JVM: hand it back.
     * The phone's storage has room: FileDownloader checks it once the size is known.
     */
    public static void installDownloadService() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** Runs the paused main looper until the condition holds; work arrives from other threads. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 10_000);
    }

    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The user's answer to the last storage request, through the path the system delivers it on. */
    public static void grantLastPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).internalCallDispatchActivityResult(
                "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The next activity the app started, built from its intent and set up. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity's window to target/screens/NAME.png and prints the path. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        return out;
    }
}
