package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import velsatia.repost.downloderforinsagram.activity.MediaView;

/** The media viewer: a local picture, or a video played that closes the screen when it ends. */
public class MediaViewTest extends AppTest {

    /** MediaView opened with the "media" extra. */
    static MediaView open(String media) {
        return Robolectric.buildActivity(MediaView.class, new Intent().putExtra("media", media)).setup().get();
    }

    /** A saved picture's path shows the picture (Glide), no video. */
    @Test
    public void localPictureIsShown() throws Exception {
        File picture = new File(ItemActionsTest.saveFolder(), "p_1001.png");
        picture.getParentFile().mkdirs();
        Files.copy(new File("stubs/apiserver/sample/media/p_1001.png").toPath(), picture.toPath());

        MediaView viewer = open(picture.getPath());
        ImageView image = viewer.findViewById(R.id.imageButton1);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.videoid).getVisibility());
    }

    /** A saved .mp4 path or a video URL plays in the VideoView; the end of playback closes the viewer. */
    @Test
    public void videoPlaysAndClosesAtTheEnd() {
        String saved = new File(ItemActionsTest.saveFolder(), "story_7002.mp4").getPath();
        for (String media : new String[] {saved, server.baseUrl().replace("api/v1/", "media/story_7002.mp4")}) {
            MediaView viewer = open(media);
            VideoView video = viewer.findViewById(R.id.videoid);
            assertEquals(View.VISIBLE, video.getVisibility());
            assertEquals(View.INVISIBLE, viewer.findViewById(R.id.imageButton1).getVisibility());
            ShadowVideoView player = shadowOf(video);
            assertEquals(media, player.getVideoPath());
            assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

            player.getOnCompletionListener().onCompletion(null);
            assertTrue(viewer.isFinishing());
        }
    }

    /** The loader task a buffering start runs ends with the viewer, even with no buffering end. */
    @Test
    public void bufferingTaskEndsWithTheViewer() {
        Intent intent = new Intent().putExtra("media", server.baseUrl().replace("api/v1/", "media/story_7002.mp4"));
        ActivityController<MediaView> viewer = Robolectric.buildActivity(MediaView.class, intent).setup();
        MediaPlayer player = new MediaPlayer();
        shadowOf((VideoView) viewer.get().findViewById(R.id.videoid)).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);

        viewer.pause().stop().destroy();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
