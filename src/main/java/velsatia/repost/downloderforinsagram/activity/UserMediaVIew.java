/*
 * Opens the media_reposnse layout, keeps the media id passed in the "mediid" intent extra and
 * holds a reference to the layout's hive progress view.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.comix.overwatch.HiveProgressView;

import velsatia.repost.downloderforinsagram.R;

public class UserMediaVIew extends AppCompatActivity {
    String mediaId;
    HiveProgressView mediaprogress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_reposnse);
        getVisibleViewObject();
    }

    private void getVisibleViewObject() {
        // The extra key is spelled "mediid", so callers must use exactly that key.
        mediaId = getIntent().getStringExtra("mediid");
        mediaprogress = (HiveProgressView) findViewById(R.id.mediaprogress);

    }


    private void getMedia() {

    }
}
