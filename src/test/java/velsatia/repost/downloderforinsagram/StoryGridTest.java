package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import velsatia.repost.downloderforinsagram.activity.StoryGrid;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;

/** A tray user's stories in StoryGrid, and the "no story" placeholder. */
public class StoryGridTest extends AppTest {

    /** Signs in, taps tray row `row` on Stories & Feed and opens the StoryGrid it starts, its grid filled. */
    static StoryGrid openFromTray(int row) throws Exception {
        signIn();
        StoryMediaActivity stories = Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
        RecyclerView tray = stories.findViewById(R.id.stgrid);
        assertTrue(Host.idleUntil(() -> tray.getChildCount() > row));
        tray.getChildAt(row).findViewById(R.id.main_container).performClick();
        StoryGrid grid = Host.next(StoryGrid.class);
        RecyclerView cells = grid.findViewById(R.id.gridstory);
        assertTrue(Host.idleUntil(() -> cells.getChildCount() > 0));
        return grid;
    }

    /** Tray row nightowl.pix shows that user's two stories, the video marked; the toolbar has no icons it doesn't bind. */
    @Test
    public void trayRowOpensTheUsersStories() throws Exception {
        StoryGrid grid = openFromTray(1);
        assertEquals("nightowl.pix", ((TextView) grid.findViewById(R.id.tooltext)).getText().toString());
        assertNull("no dead save icon", grid.findViewById(R.id.download));
        assertNull("no dead search icon", grid.findViewById(R.id.search));
        RecyclerView cells = grid.findViewById(R.id.gridstory);
        assertEquals(2, cells.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, cells.getChildAt(0).findViewById(R.id.typeimage).getVisibility());
        assertEquals(View.VISIBLE, cells.getChildAt(1).findViewById(R.id.typeimage).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.nothingcont).getVisibility());
    }

    /** A user with no stories gets the "no story" placeholder and no grid. */
    @Test
    public void userWithoutStoriesShowsTheNoStoryPlaceholder() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("pk", "1003").putExtra("username", "casa.verde")
                .putExtra("thumburl", server.baseUrl().replace("api/v1/", "media/p_1003.png"));
        StoryGrid grid = Robolectric.buildActivity(StoryGrid.class, intent).setup().get();
        View nothing = grid.findViewById(R.id.nothingcont);
        assertTrue(Host.idleUntil(() -> nothing.getVisibility() == View.VISIBLE));
        assertEquals(grid.getString(R.string.no_story), ((TextView) grid.findViewById(R.id.nothingtxt)).getText().toString());
        assertNull(((RecyclerView) grid.findViewById(R.id.gridstory)).getAdapter());
    }
}
