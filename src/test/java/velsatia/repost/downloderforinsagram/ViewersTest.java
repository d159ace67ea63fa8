package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import velsatia.repost.downloderforinsagram.activity.StoryItemView;
import velsatia.repost.downloderforinsagram.activity.UserMediaVIew;
import velsatia.repost.downloderforinsagram.activity.VideoPLayView;

/** StoryItemView, VideoPLayView and UserMediaVIew, each opened from the extras it reads. */
public class ViewersTest extends AppTest {

    /** The stand-in's URL of a sample media file. */
    static String media(String name) {
        return server.baseUrl().replace("api/v1/", "media/") + name;
    }

    /** StoryItemView on mira.sol's story: a picture's video_url is "opps"; createdtime in seconds. */
    static StoryItemView storyItem(String image, String video) {
        Intent intent = new Intent().putExtra("image_url", media(image)).putExtra("video_url", video)
                .putExtra("username", "mira.sol").putExtra("userpic", media("p_1001.png"))
                .putExtra("createdtime", "1700090000");
        return Robolectric.buildActivity(StoryItemView.class, intent).setup().get();
    }

    /** The text of a TextView. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** StoryItemView on a picture: name and date; Download saves it, Share a chooser, Repost to Instagram, Exit closes. */
    @Test
    public void storyItemViewActsOnAPicture() throws Exception {
        Host.installDownloadService();
        StoryItemView item = storyItem("story_7001.png", "opps");
        assertEquals("mira.sol", text(item, R.id.username));
        assertTrue(text(item, R.id.usedate), text(item, R.id.usedate).matches("1[56]/11/2023 \\d{1,2}:\\d\\d [AP]M"));
        assertEquals(View.INVISIBLE, item.findViewById(R.id.videoview).getVisibility());

        item.findViewById(R.id.download).performClick();
        Host.grantLastPermissionRequest(item);
        View progress = item.findViewById(R.id.crpv);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(Host.idleUntil(() -> progress.getVisibility() == View.GONE));
        File saved = new File(ItemActionsTest.saveFolder(), "story_7001.png");
        assertTrue(saved.exists());

        item.findViewById(R.id.share).performClick();
        Host.grantLastPermissionRequest(item);
        Intent chooser = ItemActionsTest.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ItemActionsTest.assertSends(chooser.getParcelableExtra(Intent.EXTRA_INTENT), "image/*", saved);

        item.findViewById(R.id.repost).performClick();
        Host.grantLastPermissionRequest(item);
        Intent repost = ItemActionsTest.started();
        assertEquals("com.instagram.android", repost.getPackage());
        ItemActionsTest.assertSends(repost, "image/*", saved);

        item.findViewById(R.id.exit).performClick();
        assertTrue(item.isFinishing());
    }

    /** StoryItemView: a download from an unreachable URL is told, and its progress hidden. */
    @Test
    public void storyItemViewTellsAFailedDownload() throws Exception {
        Host.installDownloadService();
        StoryItemView item = storyItem("missing.png", "opps");

        item.findViewById(R.id.download).performClick();
        Host.grantLastPermissionRequest(item);
        ItemActionsTest.assertFailureTold(item);
        assertEquals(View.GONE, item.findViewById(R.id.crpv).getVisibility());
    }

    /** StoryItemView on a video: the tip plays it inline over the hidden header; the end restores both. */
    @Test
    public void storyItemViewPlaysAVideoInline() {
        StoryItemView item = storyItem("story_7002.png", media("story_7002.mp4"));
        View tip = item.findViewById(R.id.videoview);
        View header = item.findViewById(R.id.mancon);
        VideoView video = item.findViewById(R.id.sdvvideo);
        assertEquals(View.VISIBLE, tip.getVisibility());

        tip.performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(media("story_7002.mp4"), shadowOf(video).getVideoURIString());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    /** The story's date is its time in the phone's zone (1700090000 s = 15/11/2023 23:13 UTC); no number gives "". */
    @Test
    public void storyDateInThePhonesZoneAndEmptyForABadValue() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            StoryItemView item = storyItem("story_7001.png", "opps");
            assertEquals("16/11/2023 4:43 AM", text(item, R.id.usedate));
            assertEquals("", item.getDateCurrentTimeZone("soon"));
            assertEquals("", item.getDateCurrentTimeZone(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** VideoPLayView: plays the video_url once prepared and closes when it ends. */
    @Test
    public void videoPlayViewPlaysAndClosesAtTheEnd() {
        Intent intent = new Intent().putExtra("video_url", media("story_7002.mp4")).putExtra("username", "mira.sol");
        VideoPLayView player = Robolectric.buildActivity(VideoPLayView.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.sdvvideo));
        assertEquals(media("story_7002.mp4"), video.getVideoURIString());

        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /** UserMediaVIew: opened with a media id, it shows its progress view. */
    @Test
    public void userMediaViewShowsItsProgress() {
        Intent intent = new Intent().putExtra("mediid", "3001_1001");
        UserMediaVIew screen = Robolectric.buildActivity(UserMediaVIew.class, intent).setup().get();
        assertTrue(screen.findViewById(R.id.mediaprogress).isShown());
    }
}
