/*
 * Shows one user's stories and posts in a two-tab pager below a toolbar holding the username,
 * profile picture and a back button. The pk extra is put into the static user_id before any tab is
 * built, which is how both fragments learn whose content to load. The pager's page titles become
 * the tab labels.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.fragment.ViewFeed;
import velsatia.repost.downloderforinsagram.fragment.ViewSearch;

/**
 * One searched user: their stories (ViewSearch) and posts (ViewFeed) in two tabs. SearchUser
 * opens it with the extras pk, username and thumburl.
 */
public class ActivityContainor extends AppCompatActivity {

    /**
     * The pk of the user shown; both tabs read it when they load.
     */
    public static String user_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it holds the pk of whichever user was opened most recently, across all
        // instances.
        user_id = getIntent().getStringExtra("pk");
        setContentView(R.layout.activity_containor);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        ((TextView) mToolbar.findViewById(R.id.tooltext)).setText(getIntent().getStringExtra("username"));
        Picasso.with(this).load(getIntent().getStringExtra("thumburl")).into((CircleImageView) mToolbar.findViewById(R.id.profile));
        mToolbar.findViewById(R.id.backb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only for a position that has no fragment yet, and
        // keeps the ones it made.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is stories. Any other position gives ViewFeed, though getCount keeps
                // it to 1.
                return position == 0 ? new ViewSearch() : new ViewFeed();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager below turns these titles into the tab labels.
                return getResources().getString(position == 0 ? R.string.stories : R.string.posts);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
