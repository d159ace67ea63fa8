package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import velsatia.repost.downloderforinsagram.activity.ActivityContainor;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;
import velsatia.repost.downloderforinsagram.fragment.ViewFeed;

/** With the service unreachable: the feed and a user's posts say "no internet" in place of the spinner. */
public class OfflineTest extends AppTest {

    /** The placeholder in view shows the "no internet" text, and the spinner is gone. */
    static void assertNoInternet(View view) throws InterruptedException {
        // Polled because the failed request comes back from another thread; the placeholder shows
        // only once the main looper runs that callback.
        assertTrue(Host.idleUntil(() -> view.findViewById(R.id.nothingcont).getVisibility() == View.VISIBLE));
        assertEquals(view.getContext().getString(R.string.internet), ((TextView) view.findViewById(R.id.nothingtxt)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.userprogress).getVisibility());
    }

    @Test
    public void feedAndPostsShowNoInternet() throws Exception {
        server.stop();
        StoryMediaActivity stories = Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
        assertNoInternet(stories.getWindow().getDecorView());

        Intent intent = new Intent().putExtra("pk", "1002").putExtra("username", "tobi_walks").putExtra("thumburl", "file:///none/u.png");
        ActivityContainor user = Robolectric.buildActivity(ActivityContainor.class, intent).setup().get();
        // The fragment is attached after setup, so it is polled for rather than looked up at once.
        assertTrue(Host.idleUntil(() -> ActivityContainorTest.fragment(user, ViewFeed.class) != null));
        assertNoInternet(ActivityContainorTest.fragment(user, ViewFeed.class).getView());
    }
}
