package velsatia.repost.downloderforinsagram;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import velsatia.repost.downloderforinsagram.activity.StoryMediaActivity;

/**
 * The start (README): the phone's part under Robolectric. Starts the API stand-in on the data file
 * given by -Dapi.data, opens the launcher from the manifest, signs in on its page and follows the
 * app into "Stories & Feed", saving a screenshot of each screen under target/screens.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Host.installDownloadService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Host.screenshot(login, "sign-in");
        Host.signInOnPage((WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));

        StoryMediaActivity stories = Host.next(StoryMediaActivity.class);
        RecyclerView tray = stories.findViewById(R.id.stgrid);
        RecyclerView feed = stories.findViewById(R.id.searchlist);
        Host.idleUntil(() -> tray.getAdapter() != null && feed.getAdapter() != null);
        // the pictures: Picasso delivers them as the looper's clock moves
        Host.idleUntil(() -> ((ImageView) feed.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);
        Host.idleUntil(() -> false, 1000);
        Host.screenshot(stories, "stories-and-feed");
    }
}
