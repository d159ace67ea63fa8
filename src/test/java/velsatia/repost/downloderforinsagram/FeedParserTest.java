/*
 * Tests the feed parsers by handing JSON built in code straight to the screens: getResponsejson
 * for a first page, and the declared loadFeedAgain, called by reflection, for a later one. Every
 * item comes from one template that varies media_type, the image candidates and the video
 * versions. Each test counts the adapter's items. It then opens the Preview dialog on cells to
 * read the picture URL and video URL each item was given.
 */
package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import velsatia.repost.downloderforinsagram.activity.ActivityContainor;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;
import velsatia.repost.downloderforinsagram.fragment.ViewFeed;

/** Rules of the feed parsers: which picture and video an item offers, bad items, the last page. */
public class FeedParserTest extends AppTest {

    static String cand(String name, int w, int h) {
        return "{\"url\":\"file:///none/" + name + "\",\"width\":" + w + ",\"height\":" + h + "}";
    }

    /** A 1080x1350 item of the type, with these candidates (null: no image_versions2) and extra fields. */
    static String item(int type, String candidates, String extra) {
        // A fixed 1080x1350 original lets a candidate match its size exactly or not.
        return "{\"id\":\"1_1\",\"media_type\":" + type + ",\"original_width\":1080,\"original_height\":1350,"
                + "\"has_liked\":false,\"like_count\":1,\"device_timestamp\":1,"
                + "\"user\":{\"pk\":1,\"username\":\"u\",\"full_name\":\"U\",\"profile_pic_url\":\"file:///none/u.png\"}"
                + (candidates == null ? "" : ",\"image_versions2\":{\"candidates\":[" + candidates + "]}") + extra + "}";
    }

    /**
     * Type 2 with the small thumbnail first and the full-size video first; the expected pair is
     * v.png and v.mp4, the first of each list.
     */
    static final String VIDEO = item(2, cand("v.png", 320, 400) + "," + cand("vbig.png", 1080, 1350),
            ",\"video_versions\":[" + cand("v.mp4", 1080, 1350) + "," + cand("vsmall.mp4", 480, 600) + "]");
    /**
     * No image_versions2 at all; the parsers must skip it.
     */
    static final String BAD = item(1, null, "");
    /**
     * The 1080x1350 candidate is second, so getting match.png shows a size match wins over list
     * position.
     */
    static final String MATCHED = item(1, cand("small.png", 320, 400) + "," + cand("match.png", 1080, 1350), "");
    /**
     * No candidate is 1080x1350, so first.png is expected.
     */
    static final String UNMATCHED = item(1, cand("first.png", 640, 800) + "," + cand("second.png", 320, 400), "");

    /** Taps the cell, picks Preview, and gives the image_url and video_url the preview is opened with. */
    static String preview(Activity activity, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        // Item 0 of the item dialog is Preview.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Joined with a space so one assertion checks both extras; for picture items, the
        // assertions below show the video_url they carry.
        return intent.getStringExtra("image_url") + " " + intent.getStringExtra("video_url");
    }

    /** The screen's parser of a later page, as its answer would call it. */
    static void nextPage(Object screen, String page) {
        try {
            // Looked up on the runtime class, so the same helper serves the activity and the
            // fragment.
            Method loadFeedAgain = screen.getClass().getDeclaredMethod("loadFeedAgain", String.class);
            loadFeedAgain.setAccessible(true);
            loadFeedAgain.invoke(screen, page);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception thrown inside the parser, fails the
            // test.
            throw new AssertionError(e);
        }
    }

    /** Home feed page: video with its first thumbnail, the size-matched picture, else the first, bad item skipped, no next_max_id. */
    @Test
    public void homeFeedPageItemsAndItsEnd() {
        StoryMediaActivity stories = Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
        List<String> items = new ArrayList<>(Arrays.asList(VIDEO, BAD, MATCHED, UNMATCHED));
        // Eight more rows make the list taller than the screen, so scrollBy can reach its end.
        items.addAll(Collections.nCopies(8, UNMATCHED)); // enough rows to scroll
        items.replaceAll(item -> "{\"media_or_ad\":" + item + "}");
        stories.getResponsejson("{\"feed_items\":[" + String.join(",", items) + "]}");

        RecyclerView feed = stories.findViewById(R.id.searchlist);
        // Twelve items given, BAD dropped: 11.
        assertEquals(11, feed.getAdapter().getItemCount());
        nextPage(stories, "{\"feed_items\":[{\"media_or_ad\":" + BAD + "},{\"media_or_ad\":" + MATCHED + "}]}");
        // Later page: BAD dropped, MATCHED added, so 11 + 1 = 12.
        assertEquals("a later page skips only its bad item", 12, feed.getAdapter().getItemCount());
        // Lets the adapter bind its cells before findViewHolderForAdapterPosition is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///none/v.png file:///none/v.mp4", preview(stories, feed, 0));
        assertEquals("file:///none/match.png opps", preview(stories, feed, 1));
        assertEquals("file:///none/first.png opps", preview(stories, feed, 2));

        feed.scrollBy(0, 10_000);
        // The page had no next_max_id, so reaching the end shows no loading progress.
        assertEquals(View.GONE, stories.findViewById(R.id.loadmoreProgress).getVisibility());
    }

    /** A user's feed page (items not wrapped in media_or_ad): bad item skipped, size-matched picture, video. */
    @Test
    public void userFeedPageItems() {
        Intent intent = new Intent().putExtra("pk", "1002").putExtra("username", "tobi_walks").putExtra("thumburl", "file:///none/u.png");
        ActivityContainor user = Robolectric.buildActivity(ActivityContainor.class, intent).setup().get();
        // Found by type among the fragments the activity created.
        ViewFeed posts = null;
        for (Fragment fragment : user.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViewFeed) posts = (ViewFeed) fragment;
        }
        posts.getResponsejson("{\"items\":[" + BAD + "," + MATCHED + "," + VIDEO + "]}");

        RecyclerView grid = posts.getView().findViewById(R.id.gridstory);
        // Three items with BAD dropped leaves 2, MATCHED at 0 and VIDEO at 1, as the previews
        // below confirm.
        assertEquals(2, grid.getAdapter().getItemCount());
        nextPage(posts, "{\"items\":[" + BAD + "," + MATCHED + "]}");
        assertEquals("a later page skips only its bad item", 3, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///none/match.png opps", preview(user, grid, 0));
        assertEquals("file:///none/v.png file:///none/v.mp4", preview(user, grid, 1));
    }
}
