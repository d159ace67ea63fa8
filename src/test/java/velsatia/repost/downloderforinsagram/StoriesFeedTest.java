package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import velsatia.repost.downloderforinsagram.activity.SettingsPrefActivity;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;
import velsatia.repost.downloderforinsagram.loginutils.Application;

/** The "Stories and Feed" screen, the settings it opens, and its exit prompt. */
public class StoriesFeedTest extends AppTest {

    /** Opens "Stories and Feed" as the launcher does with a stored session. */
    static StoryMediaActivity open() {
        return Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
    }

    /** The row (tray) or cell (feed) shown at position. */
    static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The username the account popup shows on a long press of the toolbar avatar. */
    static String popupUsername(StoryMediaActivity stories) {
        stories.findViewById(R.id.profile).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String name = ((TextView) popup.getContentView().findViewById(R.id.username)).getText().toString();
        popup.dismiss();
        return name;
    }

    /**
     * Tray names, the signed-in user's info, the 3-column feed with video marks; on a phone,
     * where the first page doesn't fill the grid, the feed loads itself page by page to its end.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void trayUserInfoAndFeedPagedToItsEnd() throws Exception {
        signIn();
        StoryMediaActivity stories = open();
        RecyclerView tray = stories.findViewById(R.id.stgrid);
        RecyclerView feed = stories.findViewById(R.id.searchlist);
        assertTrue(Host.idleUntil(() -> tray.getChildCount() == 3 && feed.getChildCount() >= 4));

        String[] names = {"tobi_walks", "Night Owl", "Mira Sol"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) cell(tray, i).findViewById(R.id.lenghtsi)).getText().toString());
        }
        assertTrue(Host.idleUntil(() -> popupUsername(stories).equals("mira.sol")));
        assertEquals(3, ((GridLayoutManager) feed.getLayoutManager()).getSpanCount());

        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1, cell(feed, i).findViewById(R.id.typeimage).getVisibility() == View.VISIBLE);
        }

        View more = stories.findViewById(R.id.loadmoreProgress);
        assertTrue(Host.idleUntil(() -> feed.getAdapter().getItemCount() == 9 && more.getVisibility() == View.GONE));
        // the last page had no next_max_id: the end of the grid asks for nothing more
        feed.scrollBy(0, 10_000);
        assertEquals(View.GONE, more.getVisibility());
        Host.idleUntil(() -> false, 500);
        assertEquals(9, feed.getAdapter().getItemCount());
    }

    /** A tray answer other than 200 (a session the service refuses) shows the sign-in-again toast. */
    @Test
    public void refusedSessionShowsTheSessionChangedToast() throws Exception {
        Application.getInstance().getCookieManager().setCookie("ds_user_id=1001; sessionid=bogus");
        StoryMediaActivity stories = open();
        String expected = stories.getString(R.string.user_name_change);
        assertTrue(Host.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(((RecyclerView) stories.findViewById(R.id.stgrid)).getAdapter());
    }

    /** Clicks the button of the exit prompt that carries the string res. */
    static void press(Dialog dialog, int res) {
        ArrayList<View> found = new ArrayList<>();
        String label = dialog.getContext().getString(res);
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) view.performClick();
        }
    }

    /** Back shows the exit prompt; Cancel is not remembered, Rate and No are, and then back just closes. */
    @Test
    public void exitPromptRateNoAndCancel() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        StoryMediaActivity stories = open();
        stories.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        press(prompt, R.string.rta_dialog_cancel);
        assertFalse(prompt.isShowing());
        assertTrue(stories.isFinishing());
        assertFalse(prefs.contains("dialog"));

        stories = open();
        stories.onBackPressed();
        prompt = ShadowDialog.getLatestDialog();
        press(prompt, R.string.rta_dialog_ok);
        Intent market = shadowOf(stories).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + stories.getPackageName(), market.getDataString());
        assertFalse(prefs.getBoolean("dialog", true));
        assertTrue(stories.isFinishing());

        prefs.edit().clear().commit();
        stories = open();
        stories.onBackPressed();
        prompt = ShadowDialog.getLatestDialog();
        press(prompt, R.string.rta_dialog_no);
        assertFalse(prefs.getBoolean("dialog", true));
        assertTrue(stories.isFinishing());

        stories = open();
        stories.onBackPressed();
        assertTrue(stories.isFinishing());
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /** The avatar opens the settings; the save folder shows its value, and a change is where downloads go. */
    @Test
    public void avatarOpensSettingsWhoseSaveFolderDownloadsUse() throws Exception {
        signIn();
        Host.installDownloadService();
        StoryMediaActivity stories = open();
        stories.findViewById(R.id.profile).performClick();
        SettingsPrefActivity settings = Host.next(SettingsPrefActivity.class);
        EditTextPreference folder = (EditTextPreference) settings.findPreference("DEFAULT_PATH");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "StorySaver").getAbsolutePath(), folder.getSummary());

        // the user taps the preference, types a folder and presses OK
        ListView list = settings.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String chosen = new File(Environment.getExternalStorageDirectory(), "Chosen").getAbsolutePath();
        folder.getEditText().setText(chosen);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, settings.getSharedPreferences("path", 0).getString("DEFAULT_PATH", null));
        assertEquals(chosen, folder.getSummary());

        RecyclerView feed = stories.findViewById(R.id.searchlist);
        assertTrue(Host.idleUntil(() -> feed.getChildCount() > 0));
        cell(feed, 0).findViewById(R.id.imageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.grantLastPermissionRequest(stories);
        assertTrue(Host.idleUntil(() -> new File(chosen, "post_3003.png").exists()));
    }
}
