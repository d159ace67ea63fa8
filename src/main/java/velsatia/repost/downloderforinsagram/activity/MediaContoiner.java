/*
 * Shows the saved downloads as a VideoFragment below a toolbar titled "downloaded", with its
 * profile image hidden and a back button that finishes the screen. The toolbar is held in a static
 * field so the fragment can hide and show it through the two static methods.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.fragment.VideoFragment;

/**
 * The downloads screen, hosting VideoFragment. Opened from StoryMediaActivity and from every
 * download notification.
 */
public class MediaContoiner extends AppCompatActivity {

    /**
     * Static so VideoFragment can hide it while its action mode stands in its place.
     */
    private static Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_containor);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        ((TextView) mToolbar.findViewById(R.id.tooltext)).setText(R.string.downloaded);
        mToolbar.findViewById(R.id.profile).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.backb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the existing VideoFragment, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new VideoFragment())
                    .commit();
        }
    }

    /**
     * Needs onCreate to have run at least once, or mToolbar is still null.
     */
    public static void hideToolbar() {
        mToolbar.setVisibility(View.INVISIBLE);
    }

    public static void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }
}
