package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;

/** Job 3: the item actions of the grids. */
public class ItemActionsTest extends AppTest {

    /** Taps the grid cell at position, picks the dialog item, grants storage when asked. */
    static void act(Activity activity, RecyclerView grid, int position, int item) {
        grid.getChildAt(position).findViewById(R.id.imageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        Host.grantLastPermissionRequest(activity);
    }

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
}
