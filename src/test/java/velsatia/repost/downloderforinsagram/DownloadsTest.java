/*
 * Robolectric tests of the downloads screen. Helpers write files with chosen modification times
 * under external storage and open the screen from the download icon with a stored session. They
 * drive the grid in two ways: tapping a cell and picking an item of its dialog, then reading the
 * next started intent, or dispatching raw down and up events with the main looper's clock advanced
 * between them. The tests cover which files are listed and in what order, the tap dialog's actions
 * in a folder set through shared preferences, and multi-select by long press with the action
 * mode's Delete.
 */
package velsatia.repost.downloderforinsagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import velsatia.repost.downloderforinsagram.activity.MediaContoiner;
import velsatia.repost.downloderforinsagram.activity.MediaView;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;

/** The downloads screen (MediaContoiner with VideoFragment). */
public class DownloadsTest extends AppTest {

    /** A saved file under external storage, with the given age. */
    static File saved(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // One byte is enough content; the tests vary only the name, the folder and the
        // modification time.
        Files.write(file.toPath(), new byte[] {0});
        // Set after the write, which would otherwise stamp the current time; the grid's order
        // follows this value.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the downloads screen from the download icon on Stories & Feed; waits for count cells. */
    static RecyclerView openDownloads(int count) throws Exception {
        // Stories & Feed is started with a session cookie already stored.
        signIn();
        StoryMediaActivity stories = Robolectric.buildActivity(StoryMediaActivity.class).setup().get();
        stories.findViewById(R.id.download).performClick();
        RecyclerView grid = Host.next(MediaContoiner.class).findViewById(R.id.recycler_view);
        // Counts laid-out children, so count must fit on screen; asserting the wait's result makes
        // a slow listing fail here and not in a later step.
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == count));
        return grid;
    }

    /** Taps the cell and picks the item of its dialog; returns the dialog. */
    static AlertDialog choose(RecyclerView grid, int position, int item) {
        // The tap goes to the cell's thumbnail2 view, the one that opens the dialog.
        grid.getChildAt(position).findViewById(R.id.thumbnail2).performClick();
        // The most recently shown dialog, so this must follow the tap that shows it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        return dialog;
    }

    /** The next activity intent the app sent. */
    static Intent next() {
        // Each call takes one intent off the shadow's queue of started activities; with none
        // queued it returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The path Play hands MediaView for the cell. */
    static String played(RecyclerView grid, int position) {
        // Item 0 of the tap dialog is Play.
        choose(grid, position, 0);
        Intent play = next();
        assertEquals(MediaView.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra("media");
    }

    /** A finger on the cell's centre: down, then up after holdMs (a long press when past the timeout). */
    static void press(RecyclerView grid, int position, long holdMs) {
        View cell = grid.getChildAt(position);
        // Coordinates relative to the grid, the frame that the grid's own dispatchTouchEvent works
        // in.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Both events carry this down time, so the detector treats them as one gesture; the up's
        // event time is read after the clock has moved.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper's clock by holdMs runs the detector's delayed long-press message
        // when holdMs is past its delay; with 0 the up comes first and the gesture is a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the up posted, such as the tap's click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds past the long-press timeout. */
    static void longPress(RecyclerView grid, int position) {
        // The sum covers the long-press delay plus a 100 ms margin; for example, with timeouts of
        // 100 ms and 500 ms the finger is held for 700 ms.
        press(grid, position, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** The cell shows the selection colour. */
    static boolean selected(RecyclerView grid, int position) {
        // Selection is read from the thumbnail's background colour, compared with
        // selected_state_color resolved for this context.
        return ((ColorDrawable) grid.getChildAt(position).findViewById(R.id.thumbnail2).getBackground()).getColor()
                == ContextCompat.getColor(grid.getContext(), R.color.selected_state_color);
    }

    /** The saved .mp4 files only, newest first; tap, Play opens MediaView with the file's path. */
    @Test
    public void listsSavedVideosNewestFirstAndPlaysThem() throws Exception {
        // Creation order (mid, old, young) differs from both newest-first and oldest-first, so the
        // assertion below catches a listing in creation order.
        File mid = saved("StorySaver/mid.mp4", 1_500_000_000_000L);
        File old = saved("StorySaver/old.mp4", 1_400_000_000_000L);
        File young = saved("StorySaver/young.mp4", 1_600_000_000_000L);
        // The newest file of all; if non-.mp4 files were listed, it would be first and shift every
        // path.
        saved("StorySaver/photo.png", 1_700_000_000_000L);
        RecyclerView grid = openDownloads(3);

        List<String> paths = new ArrayList<>();
        // Each played() call opens that cell's Play intent and consumes it, so the paths come out
        // in grid order.
        for (int i = 0; i < 3; i++) paths.add(played(grid, i));
        assertEquals(Arrays.asList(young.getPath(), mid.getPath(), old.getPath()), paths);
    }

    /** The folder set in DEFAULT_PATH is listed; the tap dialog's Share, Repost (store page / app) and Delete. */
    @Test
    public void tapDialogSharesRepostsAndDeletesInTheSetFolder() throws Exception {
        File clip = saved("Movies/Reposts/clip.mp4", 1_500_000_000_000L);
        saved("StorySaver/elsewhere.mp4", 1_500_000_000_000L);
        // commit() writes at once, before the screen starts; with this folder set, elsewhere.mp4
        // in StorySaver must not appear, hence a single cell.
        RuntimeEnvironment.getApplication().getSharedPreferences("path", Context.MODE_PRIVATE).edit()
                .putString("DEFAULT_PATH", clip.getParent()).commit();
        RecyclerView grid = openDownloads(1);
        assertEquals(clip.getPath(), played(grid, 0));

        // Item 1 is Share; the same dialog also gives every label for the check below.
        ListAdapter items = choose(grid, 0, 1).getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) labels.add(items.getItem(i).toString());
        assertEquals(Arrays.asList("Play", "Share", "Repost", "Delete", "Cancel"), labels);
        // Share is wrapped in a chooser, so the ACTION_SEND intent is read from EXTRA_INTENT.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("clip.mp4"));

        // With no Instagram package installed, Repost opens the store page and finishes the
        // screen, so the steps after this reopen it.
        choose(grid, 0, 2);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), store.getData());
        assertTrue(((MediaContoiner) grid.getContext()).isFinishing());

        // Registers a package by that name with the shadow package manager; with it installed,
        // Repost sends to that package.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        // A fresh screen, because the first one finished.
        RecyclerView reopened = openDownloads(1);
        choose(reopened, 0, 2);
        Intent repost = next();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("com.instagram.android", repost.getPackage());
        assertTrue(repost.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("clip.mp4"));

        // Item 3 deletes the file at once, and the grid then drops the cell.
        choose(reopened, 0, 3);
        assertFalse(clip.exists());
        assertTrue(Host.idleUntil(() -> reopened.getChildCount() == 0));
    }

    /**
     * Long press starts the action mode (toolbar hidden, rows in place), taps toggle, the mode's Delete removes
     * the chosen files and brings the toolbar back; then a long press after a single Delete from the dialog.
     */
    @Test
    public void longPressSelectsAndTheModesDeleteRemovesTheChosenFiles() throws Exception {
        // Times 1 ms apart give a fixed newest-first order: v3, v2, v1, v0 at positions 0 to 3.
        for (int i = 0; i < 4; i++) saved("StorySaver/v" + i + ".mp4", 1_500_000_000_000L + i);
        RecyclerView grid = openDownloads(4);
        View toolbar = ((MediaContoiner) grid.getContext()).findViewById(R.id.toolbar_top);
        // Cells 1 and 3 (v2 and v0) are the ones left unselected below, so these files must
        // survive the Delete.
        File keep = new File(played(grid, 1));
        File keepToo = new File(played(grid, 3));

        // Only index 1, the y coordinate, is compared.
        int[] rowsAt = new int[2], rowsNow = new int[2];
        grid.getLocationOnScreen(rowsAt);
        longPress(grid, 0);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        // Lets the action mode's layout settle before the grid's position is read again.
        Host.idleUntil(() -> false, 100);
        grid.getLocationOnScreen(rowsNow);
        assertEquals("the rows stay below the mode's bar", rowsAt[1], rowsNow[1]);
        assertTrue(selected(grid, 0));
        // While the mode is active, a plain press toggles the cell; the second press on 1 clears
        // it again, leaving cells 0 and 2 chosen.
        press(grid, 1, 0);
        assertTrue(selected(grid, 1));
        press(grid, 1, 0);
        assertFalse(selected(grid, 1));
        press(grid, 2, 0);
        assertTrue(selected(grid, 2));
        // The mode's Delete sits outside the grid, so it is looked up from the root view.
        toolbar.getRootView().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(2, grid.getChildCount());
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "StorySaver").listFiles().length);
        assertTrue(keep.exists() && keepToo.exists());

        // one file deleted from the tap dialog, then a long press on the other one
        choose(grid, 0, 3);
        assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1));
        // Checks that a new mode starts after the first has ended and the list has been changed by
        // a dialog Delete.
        longPress(grid, 0);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertTrue("a long press after a dialog Delete selects the cell", selected(grid, 0));
    }
}
