package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import org.junit.Test;
import velsatia.repost.downloderforinsagram.activity.MediaView;
import velsatia.repost.downloderforinsagram.activity.PreiviewActivity;
import velsatia.repost.downloderforinsagram.activity.StoryGrid;

/** The preview a grid opens: the picture, a play mark for videos, Download and Repost. */
public class PreviewTest extends AppTest {

    /** Opens tray row nightowl.pix's stories, picks Preview on the story at position (0 picture, 1 video), waits for its full picture. */
    static PreiviewActivity preview(int position) throws Exception {
        StoryGrid grid = StoryGridTest.openFromTray(1);
        ItemActionsTest.pick(grid.findViewById(R.id.gridstory), position, 0);
        PreiviewActivity preview = Host.next(PreiviewActivity.class);
        ImageView picture = preview.findViewById(R.id.preview);
        // first a 20x20 blurred placeholder, then the 216x384 picture
        assertTrue(Host.idleUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 20));
        return preview;
    }

    /** A video's preview shows a play mark opening MediaView; Download saves it, showing then hiding the progress. */
    @Test
    public void videoPreviewPlaysAndDownloads() throws Exception {
        Host.installDownloadService();
        PreiviewActivity preview = preview(1);
        View play = preview.findViewById(R.id.typeimage);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        Intent player = ItemActionsTest.started();
        assertEquals(MediaView.class.getName(), player.getComponent().getClassName());
        assertEquals(server.baseUrl().replace("api/v1/", "media/story_7005.mp4"), player.getStringExtra("media"));

        preview.findViewById(R.id.clickdownload).performClick();
        Host.grantLastPermissionRequest(preview);
        View progress = preview.findViewById(R.id.downloadprogress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(Host.idleUntil(() -> progress.getVisibility() == View.GONE));
        assertTrue(new File(ItemActionsTest.saveFolder(), "story_7005.mp4").exists());
    }

    /** A download that fails is told, and its progress hidden. */
    @Test
    public void failedDownloadIsTold() throws Exception {
        Host.installDownloadService();
        PreiviewActivity preview = preview(1);
        ItemActionsTest.blockSaveFolder();

        preview.findViewById(R.id.clickdownload).performClick();
        Host.grantLastPermissionRequest(preview);
        ItemActionsTest.assertFailureTold(preview);
        assertEquals(View.GONE, preview.findViewById(R.id.downloadprogress).getVisibility());
    }

    /** A picture's preview has no play mark; Repost saves the picture then sends it to the Instagram app. */
    @Test
    public void picturePreviewRepostsToInstagram() throws Exception {
        Host.installDownloadService();
        PreiviewActivity preview = preview(0);
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.typeimage).getVisibility());

        preview.findViewById(R.id.clickrepost).performClick();
        Host.grantLastPermissionRequest(preview);
        Intent repost = ItemActionsTest.nextStarted();
        assertEquals("com.instagram.android", repost.getPackage());
        ItemActionsTest.assertSends(repost, "image/*", new File(ItemActionsTest.saveFolder(), "story_7004.png"));
    }
}
