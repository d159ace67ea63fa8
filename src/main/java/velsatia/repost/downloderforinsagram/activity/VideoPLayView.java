/*
 * Plays a single video full screen. The URL and the action bar title come from the "video_url" and
 * "username" extras, playback starts once the stream is prepared, and the activity closes with a
 * fade when the video ends or Up is pressed.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import velsatia.repost.downloderforinsagram.R;

public class VideoPLayView extends AppCompatActivity {
    VideoView videoplay;
    String username, video_url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayview);
        videoplay = (VideoView) findViewById(R.id.sdvvideo);
        getIntentValue();
        // Up navigation is enabled only when a support action bar exists; onOptionsItemSelected
        // handles the resulting home item.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(username);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Runs after getIntentValue because playVideo parses video_url.
        playVideo();

    }

    private void getIntentValue() {
        Intent intent = getIntent();
        video_url = intent.getStringExtra("video_url");
        username = intent.getStringExtra("username");
    }

    private void playVideo() {
        MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(videoplay);
        Uri video = Uri.parse(video_url);
        videoplay.setMediaController(mediacontroller);
        videoplay.setVideoURI(video);
        videoplay.requestFocus();
        videoplay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoplay.start();
            }
        });

        videoplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closing on completion returns to the previous screen instead of leaving a
                // finished video on display.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return super.onOptionsItemSelected(item);
    }
}
