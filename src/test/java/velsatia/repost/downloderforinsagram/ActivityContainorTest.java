package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import velsatia.repost.downloderforinsagram.activity.ActivityContainor;
import velsatia.repost.downloderforinsagram.activity.PreiviewActivity;
import velsatia.repost.downloderforinsagram.activity.SearchUser;
import velsatia.repost.downloderforinsagram.fragment.ViewFeed;
import velsatia.repost.downloderforinsagram.fragment.ViewSearch;

/** The user screen (stories and posts tabs) opened from a search row, and DetectScrollToEnd. */
@Config(qualifiers = "w360dp-h300dp")
public class ActivityContainorTest extends AppTest {

    /** From Stories & Feed: search "tobi", tap the row of tobi_walks (pk 1002). */
    static ActivityContainor openTobi() throws Exception {
        SearchUser search = SearchUserTest.openSearch();
        RecyclerView list = search.findViewById(R.id.searchlist);
        SearchUserTest.search(search, "tobi");
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.container).performClick();
        return Host.next(ActivityContainor.class);
    }

    /** The grid of the tab's fragment, once the fragment has been created. */
    static RecyclerView grid(ActivityContainor screen, Class<? extends Fragment> tab) throws Exception {
        Host.idleUntil(() -> fragment(screen, tab) != null);
        return fragment(screen, tab).getView().findViewById(R.id.gridstory);
    }

    /** The tab's fragment, or null. */
    static Fragment fragment(ActivityContainor screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f;
        }
        return null;
    }

    /** Items in the grid's adapter. */
    static int count(RecyclerView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** The user screen of tobi_walks (pk 1002) with a stored session, as a search row opens it. */
    static ActivityController<ActivityContainor> tobi() throws IOException {
        signIn();
        Intent intent = new Intent().putExtra("pk", "1002").putExtra("username", "tobi_walks").putExtra("thumburl", server.baseUrl().replace("api/v1/", "media/p_1002.png"));
        return Robolectric.buildActivity(ActivityContainor.class, intent).setup();
    }

    /** Holds the requests started until RxJavaPlugins.reset(), to be run by the scheduler returned. */
    static TestScheduler holdRequests() {
        TestScheduler held = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        return held;
    }

    /** Name, pk, the stories tab, the posts tab; Preview from a story gets the user's name and picture. */
    @Test
    public void userScreenShowsStoriesAndPostsAndPreviewGetsTheUser() throws Exception {
        ActivityContainor screen = openTobi();
        assertEquals("tobi_walks", ((TextView) screen.findViewById(R.id.tooltext)).getText().toString());
        assertEquals("1002", ActivityContainor.user_id);

        RecyclerView stories = grid(screen, ViewSearch.class);
        assertTrue(Host.idleUntil(() -> stories.getChildCount() == 1));
        RecyclerView posts = grid(screen, ViewFeed.class);
        assertTrue(Host.idleUntil(() -> count(posts) == 5));

        stories.getChildAt(0).findViewById(R.id.imageView).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreiviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("tobi_walks", preview.getStringExtra("username"));
        assertEquals(screen.getIntent().getStringExtra("thumburl"), preview.getStringExtra("userpic"));
        assertTrue(preview.getStringExtra("image_url").contains("/media/story_7003.png"));
    }

    /** Posts paging and pull to refresh; DetectScrollToEnd: one request per page while it loads. */
    @Test
    public void postsPageOnceAndReloadOnPullToRefresh() throws Exception {
        ActivityContainor screen = openTobi();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView posts = grid(screen, ViewFeed.class);
        // the first page's layout asks for the next; scrolls near the end ask for no page twice
        assertTrue(Host.idleUntil(() -> count(posts) >= 4));
        posts.scrollBy(0, 10);
        posts.scrollBy(0, 10);
        assertTrue(Host.idleUntil(() -> count(posts) >= 5));
        Host.idleUntil(() -> false, 500);
        assertEquals(5, count(posts));

        RecyclerView.Adapter before = posts.getAdapter();
        SwipeRefreshLayout swipe = fragment(screen, ViewFeed.class).getView().findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        TestScheduler held = holdRequests();
        try {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } finally {
            RxJavaPlugins.reset();
        }
        Host.idleUntil(() -> false, 100);
        assertEquals("the old cells go with the old list", 0, posts.getChildCount());
        held.triggerActions();
        assertTrue(Host.idleUntil(() -> posts.getAdapter() != before && count(posts) >= 4));
        Host.idleUntil(() -> false, 500);
        assertEquals(5, count(posts));
    }

    /** A story downloaded from the stories tab after the storage grant is saved into the save folder. */
    @Test
    public void storyDownloadAfterStorageGrantSavesIntoSaveFolder() throws Exception {
        Host.installDownloadService();
        ActivityContainor screen = openTobi();
        RecyclerView stories = grid(screen, ViewSearch.class);
        assertTrue(Host.idleUntil(() -> stories.getChildCount() == 1));

        ItemActionsTest.act(screen, stories, 0, 1);
        File saved = new File(Environment.getExternalStorageDirectory(), "StorySaver/story_7003.png");
        assertTrue(Host.idleUntil(saved::exists));
    }

    /** Answers and downloads that arrive after the screen is closed crash nothing; the downloads complete. */
    @Test
    public void lateAnswersAndDownloadsAfterTheScreenClosed() throws Exception {
        Host.installDownloadService();
        TestScheduler held = holdRequests();
        ActivityController<ActivityContainor> closed;
        try {
            closed = tobi();
        } finally {
            RxJavaPlugins.reset();
        }
        List<Throwable> crashes = new ArrayList<>(); // what would end the app on a phone
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            closed.pause().stop().destroy();
            held.triggerActions();
            Host.idleUntil(() -> false, 500);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), crashes);

        ActivityController<ActivityContainor> screen = tobi();
        RecyclerView stories = grid(screen.get(), ViewSearch.class);
        RecyclerView posts = grid(screen.get(), ViewFeed.class);
        assertTrue(Host.idleUntil(() -> stories.getChildCount() == 1 && posts.getChildCount() > 0));
        ItemActionsTest.act(screen.get(), stories, 0, 1);
        ItemActionsTest.act(screen.get(), posts, 0, 1);
        screen.pause().stop().destroy();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String done = screen.get().getString(R.string.download);
        assertTrue(Host.idleUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> done.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).count() == 2));
    }

    /** An empty storage answer drops the action; a failed story download is told. */
    @Test
    public void failuresAreToldAndAnEmptyAnswerDropsTheAction() throws Exception {
        Host.installDownloadService();
        ActivityContainor screen = tobi().get();
        RecyclerView stories = grid(screen, ViewSearch.class);
        assertTrue(Host.idleUntil(() -> stories.getChildCount() == 1));
        ItemActionsTest.pick(stories, 0, 1);
        ItemActionsTest.answer(screen);
        ItemActionsTest.blockSaveFolder();
        ItemActionsTest.act(screen, stories, 0, 1);
        ItemActionsTest.assertFailureTold(screen);
    }
}
