/*
 * Plays or shows one media item named by the "media" extra. Values with neither "http" nor ".mp4"
 * are loaded as still images into the thumbnail with Glide. Anything else is played in the
 * VideoView with a MediaController attached. While a video plays, a buffering-start info event
 * starts mUpdateTimeTask reposting itself on mHandler; preparation and buffering-end remove it,
 * and so does onDestroy. The activity closes itself when playback completes or Up is pressed, and
 * a banner ad is placed in the mediation container.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;

import velsatia.repost.downloderforinsagram.R;

/**
 * The activity implements the touch and completion listeners itself so that getIsibleId can
 * register this on video_view.
 */
public class MediaView extends AppCompatActivity implements View.OnTouchListener, MediaPlayer.OnCompletionListener {


    VideoView video_view;
    String mediaPath;

    ImageView thumbnail;
    /**
     * Toggled on every run of mUpdateTimeTask, so its value flips every 500 ms while buffering
     * lasts.
     */
    boolean load_buffer;
    ImageView cornorimage;
    ImageView typeimage;
    private AdView adView;
    RelativeLayout mediation;

    /**
     * Created during field initialisation, which happens on the main thread, so posted runnables
     * run on the UI thread's looper.
     */
    Handler mHandler=new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videoplay);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getFromIntent();
        getIsibleId();
        // Order matters. mediaPath must be read and the views bound before the banner is attached
        // to mediation and before showMedia touches thumbnail and video_view.
        showBannerAd();
        showMedia();

    }


    private void getFromIntent() {
        // Callers must supply the "media" extra, because showMedia calls contains on it without a
        // null check.
        mediaPath=getIntent().getStringExtra("media");
    }

    private void getIsibleId() {
        cornorimage = findViewById(R.id.imageView2);
        typeimage = findViewById(R.id.imageView1);
        thumbnail = findViewById(R.id.imageButton1);
        video_view = findViewById(R.id.videoid);
        mediation = findViewById(R.id.mediation);
        video_view.setOnTouchListener(this);
        video_view.setOnCompletionListener(this);
    }

    private void showMedia() {

        // Chooses image or video by substring. "/sdcard/a.jpg" goes to the image branch, while
        // "/sdcard/a.mp4" and any URL containing "http" go to the video branch, even a remote
        // ".jpg".
        if(!mediaPath.contains("http")&&!mediaPath.contains(".mp4")){

            thumbnail.setVisibility(View.VISIBLE);
            Glide.with(this).load(mediaPath).into(thumbnail);

        } else {
            if(!mediaPath.contains("http")) {
                Uri videoURI;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaPath));
                } else {
                    videoURI = Uri.fromFile(new File(mediaPath));
                }
            }

            // Both local paths and remote URLs are handed to the VideoView as the raw string.
            video_view.setVideoPath(mediaPath);

            typeimage.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.VISIBLE);

            // The VideoView is not prepared yet, so it keeps this 100 ms position as a pending
            // seek and applies it once preparation finishes.
            video_view.seekTo(100);

            thumbnail.setVisibility(View.INVISIBLE);

            MediaController controller = new MediaController(this);
            controller.setAnchorView(video_view);
            controller.setMediaPlayer(video_view);
            video_view.setMediaController(controller);

            // Preparation runs asynchronously, so the prepared listener registered right after
            // start() is still in place when onPrepared fires.
            video_view.start();
            video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // This replaces the INVISIBLE state set above with GONE, so the thumbnail no
                    // longer takes space once the video can play.
                    thumbnail.setVisibility(View.GONE);
                    // Clears any loader posts still queued before buffering events are tracked.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {

                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    update_loder();
                                    break;

                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                    break;
                            }
                            // Returning true marks every info event as handled, including the ones
                            // that do not match a case.
                            return true;
                        }
                    });

                }


            });
        }

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the VideoView's own handling, so taps still toggle
        // the MediaController.
        return false;
    }


    public void update_loder() {
        // The first run comes 100 ms after buffering starts; each run then reschedules itself at
        // 500 ms.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }




    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself before doing its work, so it keeps running until
            // removeCallbacks is called on mHandler.
            mHandler.postDelayed(this, 500);
            if (load_buffer) {
                load_buffer = false;

            } else {
                load_buffer = true;
            }

        }
    };





    private void showBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
        mediation.addView(adView);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Even after finish() the item still reaches the superclass, so default menu handling is
        // kept.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A buffering start with no end leaves mUpdateTimeTask reposting itself.
        mHandler.removeCallbacks(mUpdateTimeTask);
        adView.destroy();
        super.onDestroy();
    }


}
