package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import velsatia.repost.downloderforinsagram.activity.PreiviewActivity;
import velsatia.repost.downloderforinsagram.activity.StoryGrid;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;

/** The item actions of the grids. */
public class ItemActionsTest extends AppTest {

    /** Taps the grid cell at position and picks the dialog item. */
    static void pick(RecyclerView grid, int position, int item) {
        grid.getChildAt(position).findViewById(R.id.imageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /** Taps the grid cell at position, picks the dialog item, grants storage when asked. */
    static void act(Activity activity, RecyclerView grid, int position, int item) {
        pick(grid, position, item);
        Host.grantLastPermissionRequest(activity);
    }

    /** Answers the last storage request like grantLastPermissionRequest: denied, or with no results (interrupted). */
    static void answer(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                results.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    /** The next activity the app started, past the system's permission dialogs; null if none. */
    static Intent started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = app.getNextStartedActivity();
        }
        return next;
    }

    /** The next activity the app starts, waiting for a download to finish first. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = started()) != null));
        return next[0];
    }

    /** Asserts an ACTION_SEND of the saved file, through the app's FileProvider. */
    static void assertSends(Intent send, String type, File file) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("velsatia.repost.downloderforinsagram.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/StorySaver/" + file.getName()));
        assertTrue(file.exists());
    }

    /** The default save folder, DEFAULT_PATH unset. */
    static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), "StorySaver");
    }

    /** A file where the save folder goes: downloads fail to write. */
    static void blockSaveFolder() throws Exception {
        saveFolder().getParentFile().mkdirs();
        assertTrue(saveFolder().createNewFile());
    }

    /** A failed download is told: its notification says so, with no progress bar left, and so does a toast. */
    static void assertFailureTold(Context context) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = context.getString(R.string.uspasserror);
        assertTrue(Host.idleUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                failed.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                        && n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 0)));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /** Stories & Feed: Download saves into the save folder once, then reports the file present. */
    @Test
    public void downloadSavesIntoTheSaveFolderOnceThenReportsItPresent() throws Exception {
        signIn();
        Host.installDownloadService();
        StoryMediaActivity stories = Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
        RecyclerView feed = stories.findViewById(R.id.searchlist);
        Host.idleUntil(() -> feed.getChildCount() > 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "StorySaver");
        File saved = new File(folder, "post_3003.png");

        act(stories, feed, 0, 1);
        assertTrue(Host.idleUntil(saved::exists));
        NotificationManager notifications = (NotificationManager) stories.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.idleUntil(() -> shadowOf(notifications).size() == 1));

        act(stories, feed, 0, 1);
        assertEquals("Media already present.", ShadowToast.getTextOfLatestToast());
    }

    /** StoryGrid: Repost saves the video then sends it to the Instagram app (at once when saved); Share opens a chooser. */
    @Test
    public void storyGridRepostsToInstagramAndSharesThroughAChooser() throws Exception {
        Host.installDownloadService();
        StoryGrid grid = StoryGridTest.openFromTray(1);
        RecyclerView cells = grid.findViewById(R.id.gridstory);

        act(grid, cells, 1, 2);
        Intent repost = nextStarted();
        assertEquals("com.instagram.android", repost.getPackage());
        assertSends(repost, "video/*", new File(saveFolder(), "story_7005.mp4"));
        act(grid, cells, 1, 2);
        assertNotNull(started());

        act(grid, cells, 0, 3);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSends(chooser.getParcelableExtra(Intent.EXTRA_INTENT), "image/*", new File(saveFolder(), "story_7004.png"));
    }

    /** StoryGrid: a repost whose download fails is told, and nothing is sent. */
    @Test
    public void storyGridTellsAFailedDownload() throws Exception {
        Host.installDownloadService();
        StoryGrid grid = StoryGridTest.openFromTray(1);
        blockSaveFolder();

        act(grid, grid.findViewById(R.id.gridstory), 1, 2);
        assertFailureTold(grid);
        assertNull(started());
    }

    /** StoryGrid: Preview hands PreiviewActivity the item (video URL, or "opps" for a picture), its user and time. */
    @Test
    public void storyGridPreviewHandsTheItemToPreiviewActivity() throws Exception {
        StoryGrid grid = StoryGridTest.openFromTray(1);
        RecyclerView cells = grid.findViewById(R.id.gridstory);
        String media = server.baseUrl().replace("api/v1/", "media/");

        pick(cells, 1, 0);
        Intent video = started();
        assertEquals(PreiviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(media + "story_7005.mp4", video.getStringExtra("video_url"));
        assertEquals(media + "story_7005.png", video.getStringExtra("image_url"));
        assertEquals("nightowl.pix", video.getStringExtra("username"));
        assertEquals(media + "p_1004.png", video.getStringExtra("userpic"));
        assertEquals("1700092000", video.getStringExtra("createdtime"));

        pick(cells, 0, 0);
        Intent picture = started();
        assertEquals("opps", picture.getStringExtra("video_url"));
        assertEquals(media + "story_7004.png", picture.getStringExtra("image_url"));
    }

    /** StoryGrid: a denied or empty storage answer drops the action: nothing saved, nothing sent. */
    @Test
    public void storyGridDropsTheActionOnADeniedOrEmptyAnswer() throws Exception {
        Host.installDownloadService();
        StoryGrid grid = StoryGridTest.openFromTray(1);
        RecyclerView cells = grid.findViewById(R.id.gridstory);

        pick(cells, 1, 1);
        answer(grid, PackageManager.PERMISSION_DENIED);
        pick(cells, 1, 2);
        answer(grid, PackageManager.PERMISSION_DENIED);
        pick(cells, 0, 3);
        answer(grid);
        Host.idleUntil(() -> false, 1500);

        String[] saved = saveFolder().list();
        assertTrue(saved == null || saved.length == 0);
        assertNull(started());
    }
}
