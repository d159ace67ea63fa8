/*
 * Drives SearchUser through its edit field: openSearch signs in and reaches the screen from the
 * feed's search icon, search types a query and fires the keyboard action, and the tests read the
 * rows, the avatar dialog and the placeholder. NAME_ASCENDING puts searchListsUsers before
 * searchShowsNoUser, since "L" sorts before "S", so the test that stops the server runs second.
 */
package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import velsatia.repost.downloderforinsagram.activity.ActivityContainor;
import velsatia.repost.downloderforinsagram.activity.SearchUser;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;

/** Search users on SearchUser. The placeholder test stops the server, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchUserTest extends AppTest {

    /** Signs in and opens SearchUser from the search icon on Stories & Feed. */
    static SearchUser openSearch() throws Exception {
        // Sign-in must come first: the feed screen built next is where the search icon lives.
        signIn();
        StoryMediaActivity stories = Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
        stories.findViewById(R.id.search).performClick();
        // Host.next builds SearchUser from the intent the click recorded, so the click must run
        // before it.
        return Host.next(SearchUser.class);
    }

    /** Types the query and fires the keyboard's search action. */
    static void search(SearchUser screen, String query) {
        EditText field = screen.findViewById(R.id.storysearch);
        field.setText(query);
        // Setting the text alone sends nothing; the search editor action is what starts the
        // request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The text of a row's TextView. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list of matches (name else username, followers); avatar opens the picture, row the user screen. */
    @Test
    public void searchListsUsersThenAvatarAndRowOpenThem() throws Exception {
        SearchUser screen = openSearch();
        RecyclerView list = screen.findViewById(R.id.searchlist);

        // With the sample data, "i" gives four rows; row 0 shows a name and row 1 a username,
        // under the name-else-username rule.
        search(screen, "i");
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 4));
        assertEquals("Casa Verde Studio", text(list.getChildAt(0), R.id.uname));
        assertEquals("40210 followers", text(list.getChildAt(0), R.id.ufcount));
        assertEquals("tobi_walks", text(list.getChildAt(1), R.id.uname));
        assertEquals("15300 followers", text(list.getChildAt(1), R.id.ufcount));

        // The avatar opens a dialog whose image sits at content, first child, first child; the
        // nested getChildAt calls follow that layout and break if it changes.
        list.getChildAt(1).findViewById(R.id.uimage).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertTrue(Host.idleUntil(() -> picture.getDrawable() != null));

        // Tapping the row starts ActivityContainor with pk, username and thumburl;
        // getNextStartedActivity takes that intent off the queue.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        Intent user = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityContainor.class.getName(), user.getComponent().getClassName());
        assertEquals("1002", user.getStringExtra("pk"));
        assertEquals("tobi_walks", user.getStringExtra("username"));
        assertTrue(user.getStringExtra("thumburl").endsWith("/media/p_1002.png"));
    }

    /** No match shows "no user" over the old rows; an empty field sends nothing; a failed request shows "no internet". */
    @Test
    public void searchShowsNoUserSkipsEmptyFieldAndShowsNoInternet() throws Exception {
        SearchUser screen = openSearch();
        assertNull("no dead search icon", screen.findViewById(R.id.search));
        View placeholder = screen.findViewById(R.id.nothingcont);
        TextView message = screen.findViewById(R.id.nothingtxt);
        RecyclerView list = screen.findViewById(R.id.searchlist);
        search(screen, "i");
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 4));

        // "zzz" matches no one; waiting for a height above zero makes sure layout has run, so the
        // top and bottom checks below compare real positions.
        search(screen, "zzz");
        assertTrue(Host.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE && placeholder.getHeight() > 0));
        assertEquals(screen.getString(R.string.nouser), message.getText().toString());
        assertTrue("the placeholder covers the old rows", placeholder.getBackground() != null
                && placeholder.getTop() <= list.getTop() && placeholder.getBottom() >= list.getBottom());

        // With the server gone, any request would end in "no internet": an empty field sends none.
        server.stop();
        // The 1000 ms idle gives any stray request time to fail; "no user" still showing proves
        // that none was sent.
        search(screen, "");
        Host.idleUntil(() -> false, 1000);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(screen.getString(R.string.nouser), message.getText().toString());

        // "mira" with the server gone must fail, switching the message to "no internet" while
        // leaving the spinner hidden.
        search(screen, "mira");
        assertTrue(Host.idleUntil(() -> message.getText().toString().equals(screen.getString(R.string.internet))));
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.userprogress).getVisibility());
    }
}
