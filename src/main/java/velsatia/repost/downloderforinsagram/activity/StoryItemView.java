/*
 * Shows one story passed in by intent extras: the username, the posting time, the image and avatar
 * loaded blurred first and then sharp, and a play control when the story has a video. The
 * download, share and repost buttons use the video URL if there is one and the image URL
 * otherwise. A file already in the save folder is reused; otherwise DownloadMedia fetches it with
 * FileDownloader, showing progress in a notification and an on-screen dial, then passes it to a
 * send intent. From Android M each button first requests storage permission, and the action
 * resumes in onRequestPermissionsResult.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.timqi.sectorprogressview.SectorProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.utils.Blur;
import velsatia.repost.downloderforinsagram.utils.FileUtil;

/**
 * The activity is the click listener for the repost, share, download and exit buttons, and onClick
 * dispatches on the clicked view's id.
 */
public class StoryItemView extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout layout;
    RelativeLayout mancon, bottomcontainor;
    CircleImageView userimage;
    /**
     * Each action has its own request code so that onRequestPermissionsResult can resume the
     * action that asked for permission; the three values must stay distinct.
     */
    private static final int REQUEST_WRITE_PERMISSION_DOWNLOAD = 786;
    private static final int REQUEST_WRITE_PERMISSION_SHARE = 787;
    private static final int REQUEST_WRITE_PERMISSION_REPOST = 788;
    ImageView mediatip;
    VideoView videoplay;
    ImageView mediaimage;
    ImageView repost, share, download, exit;
    /**
     * Filled from intent extras by getIntentValue; every action reads video_url to choose between
     * video and image, so it must be set before any click or permission result arrives.
     */
    String image_url, video_url, username, userpic,createdtime;
    TextView usernametxt,storytime;
    Typeface fontstyle;
    /**
     * Both are created again by InitlizeNotification at the start of each download and then
     * updated from the download listener callbacks; they stay null until the first download
     * starts.
     */
    NotificationManager fastnotification;
    NotificationCompat.Builder fastBuilder;
    SectorProgressView progress;
    /**
     * Picasso transformation applied to the small first load, so that a blurred placeholder
     * appears before the full-size image.
     */
    Transformation blurTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(StoryItemView.this, source, 10);
            // Picasso requires a transformation that returns a new bitmap to recycle the input
            // bitmap itself.
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformed results apart in its cache, so it must
            // change if the blur settings change.
            return "blur()";
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storyview);
        fontstyle = Typeface.createFromAsset(getAssets(), "regular.ttf");
        // Views are looked up and intent values are read before setValueInView uses both;
        // reordering these calls would hand null views or values to setValueInView.
        getViewItem();
        getIntentValue();
        setValueInView();
    }

    private void getIntentValue() {
        Intent intent = getIntent();
        image_url = intent.getStringExtra("image_url");
        video_url = intent.getStringExtra("video_url");
        username = intent.getStringExtra("username");
        userpic = intent.getStringExtra("userpic");
        createdtime = intent.getStringExtra("createdtime");
    }

    private void getViewItem() {
        userimage = (CircleImageView) findViewById(R.id.userimage);
        mediaimage = (ImageView) findViewById(R.id.sdvImage);
        videoplay = (VideoView) findViewById(R.id.sdvvideo);
        usernametxt = (TextView) findViewById(R.id.username);
        storytime= (TextView) findViewById(R.id.usedate);

        mediatip = (ImageView) findViewById(R.id.videoview);
        mancon = (RelativeLayout) findViewById(R.id.mancon);
        bottomcontainor = (RelativeLayout) findViewById(R.id.bottomcontainor);
        repost = (ImageView) findViewById(R.id.repost);
        share = (ImageView) findViewById(R.id.share);
        download = (ImageView) findViewById(R.id.download);
        exit = (ImageView) findViewById(R.id.exit);
        progress=(SectorProgressView)findViewById(R.id.crpv);
        repost.setOnClickListener(this);
        share.setOnClickListener(this);
        download.setOnClickListener(this);
        exit.setOnClickListener(this);
        loadAd();
    }

    private void loadAd() {
        layout = (RelativeLayout) findViewById(R.id.addlay);
    }

    private void setValueInView() {
        System.out.println("username : " + username + "\n" + userimage);
        usernametxt.setText(username);
        usernametxt.setTypeface(fontstyle);
        storytime.setTypeface(fontstyle);
        storytime.setText(getDateCurrentTimeZone(createdtime));
        // Two-step load: a 20x20 copy is blurred and shown first, and only when that succeeds is
        // the full image loaded into the same view, replacing the placeholder. If the small load
        // fails, onError does nothing, so the full image is never requested.
        Picasso.with(this).load(image_url).resize(20, 20)
                .transform(blurTransformation)
                .into(mediaimage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(StoryItemView.this).load(image_url).into(mediaimage);
                    }

                    @Override
                    public void onError() {
                    }
                });
        // The avatar uses the same small-blurred-then-full load as the story image.
        Picasso.with(this).load(userpic).resize(20, 20).transform(blurTransformation)
                .into(userimage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(StoryItemView.this).load(userpic).into(userimage);
                    }

                    @Override
                    public void onError() {
                    }
                });
        // a video_url containing "opps" marks a story without video
        if (video_url.contains("opps")) {
            mediatip.setVisibility(View.INVISIBLE);
        } else {
            // Both the play icon and the image start playback; in the no-video branch neither gets
            // a listener, so tapping the image does nothing.
            mediatip.setVisibility(View.VISIBLE);
            mediatip.setImageResource(R.drawable.video);
            mediatip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
            mediaimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
        }
    }

    private void playVideo() {
        try {
            // Hides the header, bottom bar, image and play icon so the video view has the screen;
            // onCompletion below restores the same views.
            mancon.setVisibility(View.GONE);
            bottomcontainor.setVisibility(View.GONE);
            videoplay.setVisibility(View.VISIBLE);
            mediaimage.setVisibility(View.GONE);
            mediatip.setVisibility(View.GONE);
            MediaController mediacontroller = new MediaController(this);
            mediacontroller.setAnchorView(videoplay);
            Uri video = Uri.parse(video_url);
            videoplay.setMediaController(mediacontroller);
            videoplay.setVideoURI(video);
        } catch (Exception e) {
            // A failure while setting up the URI is only logged; focus and both listeners are
            // still set on the video view below.
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        videoplay.requestFocus();
        videoplay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts once the stream has been prepared.
                mediatip.setVisibility(View.INVISIBLE);
                videoplay.start();
            }
        });

        videoplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Brings back the story layout hidden before playback, so the user can play again
                // or use the action buttons.
                mediaimage.setVisibility(View.VISIBLE);
                videoplay.setVisibility(View.INVISIBLE);
                mediatip.setVisibility(View.VISIBLE);
                mancon.setVisibility(View.VISIBLE);
                bottomcontainor.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Converts a Unix time in seconds to "dd/MM/yyyy h:mm aa" in the default zone. For example,
     * "1500000000" becomes 1500000000000 ms. Any parse failure, including null, returns "".
     */
    public  String  getDateCurrentTimeZone(String timestamp) {
        String date="";
        try {
            long seconds = Long.parseLong(timestamp);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(seconds * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
           date=sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        return date;
    }

    @Override
    public void onClick(View v) {
        // Each action button follows the same rule: it uses the video URL if the story has one and
        // the image URL otherwise, reuses a file already in the save folder, and downloads
        // anything else first, passing the action name along.
        switch (v.getId()) {
            case R.id.download:
                // From Android M, storage permission is requested on every press and the action
                // itself runs in onRequestPermissionsResult; below M it runs here directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_DOWNLOAD);
                } else {
                    if (video_url.contains("opps")) {
                        // If the file is already saved, download only shows a message and does not
                        // fetch it again.
                        if (fileExist(image_url)) {
                            Toast.makeText(StoryItemView.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
                        } else {
                            DownloadMedia(image_url, "download");
                        }
                    } else {
                        if (fileExist(video_url)) {
                            Toast.makeText(StoryItemView.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
                        } else {
                            DownloadMedia(video_url, "download");
                        }
                    }
                }
                break;
            case R.id.exit:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;
            case R.id.repost:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_REPOST);
                } else {
                    if (video_url.contains("opps")) {
                        if (fileExist(image_url)) {
                            // Repost uses the saved copy directly; otherwise DownloadMedia calls
                            // rePostfile from its completed callback.
                            rePostfile(getFilePath(image_url));

                        } else {
                            DownloadMedia(image_url, "repost");
                        }

                    } else {
                        if (fileExist(video_url)) {
                            rePostfile(getFilePath(video_url));
                        } else {
                            DownloadMedia(video_url, "repost");
                        }

                    }
                }

                break;


            case R.id.share:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_SHARE);
                } else {
                    if (video_url.contains("opps")) {
                        if (fileExist(image_url)) {
                            // Share follows the same pattern, with DownloadMedia calling shareFile
                            // after a fresh download.
                            shareFile(getFilePath(image_url));
                        } else {
                            DownloadMedia(image_url, "share");
                        }
                    } else {
                        if (fileExist(video_url)) {
                            shareFile(getFilePath(video_url));
                        } else {
                            DownloadMedia(video_url, "share");
                        }

                    }
                }

                break;

        }
    }

    /**
     * Downloads url into the save folder. When content contains "repost" or "share", it passes the
     * finished file to rePostfile or shareFile, and "download" ends with the notification alone.
     * The notification id is the task's hashCode, so each update replaces the same notification.
     */
    private void DownloadMedia(final String url, final String content) {
        progress.setVisibility(View.VISIBLE);
        progress.setStartAngle(0);
        // Must run before the task starts, because the listener callbacks below write to
        // fastBuilder and fastnotification, which this call creates.
        InitlizeNotification();
        FileDownloader.init(this);
        String filename = FileUtil.getFileNameByUrl(url);
        final SharedPreferences sharedPreferences = getSharedPreferences("path", MODE_PRIVATE);
        // The save folder comes from the "DEFAULT_PATH" preference and falls back to a StorySaver
        // folder at the root of external storage. For example, with no preference stored and a
        // file name of story.jpg, the target is <external storage>/StorySaver/story.jpg. fileExist
        // and getFilePath build the path the same way, so a change here must be made there too.
        String newPath = sharedPreferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        final String newFilepath = newPath + File.separator + filename;
        FileDownloader.getImpl().create(url)
                .setPath(newFilepath,false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The percentage is soFarBytes*100/totalBytes, multiplied in long so
                        // large files do not overflow int. For example, 512000 of 2048000 bytes
                        // gives 25.
                        long total = totalBytes;
                        fastBuilder.setContentText(task.getFilename());
                        int percentage = (int) ((soFarBytes * 100L) / total);
                        fastBuilder.setContentText(percentage + " % Downloaded : Speed : " + task.getSpeed() + "kbps");
                        fastBuilder.setProgress(100, (int) ((soFarBytes * 100L) / total), false);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        progress.setPercent((int) ((soFarBytes * 100L) / total));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Turns the progress notification into a finished one: setProgress(0, 0,
                        // false) removes the bar and the icon changes to a check mark.
                        fastBuilder.setContentTitle(getResources().getString(R.string.download));
                        fastBuilder.setContentText(getResources().getString(R.string.click_view));
                        fastBuilder.setProgress(0, 0, false);
                        fastBuilder.setSmallIcon(R.mipmap.ic_check);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        progress.setVisibility(View.GONE);
                        // The content tag chosen by the caller selects the follow-up, and
                        // task.getPath() is the same file path that was passed to setPath.
                        if (content.contains("repost")) {
                            rePostfile(task.getPath());
                        } else if (content.contains("share")) {
                            shareFile(task.getPath());
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        System.out.println("inside error : " + e.getMessage());
                        // The progress notification becomes the failure notice.
                        fastBuilder.setContentText(getResources().getString(R.string.uspasserror));
                        fastBuilder.setProgress(0, 0, false);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        progress.setVisibility(View.GONE);
                        Toast.makeText(StoryItemView.this, getResources().getString(R.string.uspasserror), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        return;
                    }
                }).start();
    }


    /**
     * Rebuilds the manager and builder that DownloadMedia's callbacks use. Tapping the
     * notification opens MediaContoiner with the NOTIFICATION extra set to 100, built through a
     * TaskStackBuilder, and auto-cancel removes the notification after the tap.
     */
    private void InitlizeNotification() {
        Intent showIntent;

        showIntent = new Intent(this, MediaContoiner.class);
        showIntent.putExtra("NOTIFICATION", 100);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0,
                        showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fastnotification = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "channel-01";
        CharSequence name = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Android O, where a notification is shown only on a
        // channel that has been created; creating the same channel id again on later downloads
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            fastnotification.createNotificationChannel(mChannel);
        }
        fastBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        fastBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(showIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        fastBuilder.setContentIntent(resultPendingIntent);
        fastBuilder.setAutoCancel(true);
    }

    private void rePostfile(String playPath) {
        String contenttype;
        if (playPath.contains(".mp4")) {
            contenttype = "video/*";
        } else {
            contenttype = "image/*";
        }
        Uri videoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(playPath));
        } else {
            videoURI = Uri.fromFile(new File(playPath));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contenttype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_via));
        shareIntent.setPackage("com.instagram.android");
        startActivity(shareIntent);
    }

    /**
     * Uses the same URI and MIME handling as rePostfile, but lets the user pick any app from a
     * chooser titled with the file path.
     */
    private void shareFile(String playPath) {
        String contenttype;
        if (playPath.contains(".mp4")) {
            contenttype = "video/*";
        } else {
            contenttype = "image/*";
        }
        Uri videoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(playPath));
        } else {
            videoURI = Uri.fromFile(new File(playPath));
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(contenttype);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        startActivity(Intent.createChooser(sharingIntent, playPath));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION_DOWNLOAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (video_url.contains("opps")) {
                if (fileExist(image_url)) {
                    Toast.makeText(StoryItemView.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
                } else {
                    DownloadMedia(image_url, "download");
                }

            } else {
                if (fileExist(video_url)) {
                    Toast.makeText(StoryItemView.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
                } else {
                    DownloadMedia(video_url, "download");
                }

            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION_SHARE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (video_url.contains("opps")) {
                if (fileExist(image_url)) {
                    shareFile(getFilePath(image_url));
                } else {
                    DownloadMedia(image_url, "share");
                }
            } else {
                if (fileExist(video_url)) {
                    shareFile(getFilePath(video_url));
                } else {
                    DownloadMedia(video_url, "share");
                }
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION_REPOST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (video_url.contains("opps")) {
                if (fileExist(image_url)) {
                    rePostfile(getFilePath(image_url));
                } else {
                    DownloadMedia(image_url, "repost");
                }
            } else {
                if (fileExist(video_url)) {
                    rePostfile(getFilePath(video_url));
                } else {
                    DownloadMedia(video_url, "repost");
                }
            }
        }
    }

    /**
     * Reports whether DownloadMedia's target file is already present, checking only that a file of
     * that name exists in the save folder.
     */
    private boolean fileExist(String url) {
        String filename = FileUtil.getFileNameByUrl(url);
        final SharedPreferences sharedPreferences = getSharedPreferences("path", MODE_PRIVATE);
        String newPath = sharedPreferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        final String newFilepath = newPath + File.separator + filename;
        File file = new File(newFilepath);
        return file.exists();
    }

    /**
     * Returns the same path DownloadMedia saves to; it is used to share or repost a file that
     * fileExist has already found.
     */
    private String getFilePath(String url) {
        String filename = FileUtil.getFileNameByUrl(url);
        final SharedPreferences sharedPreferences = getSharedPreferences("path", MODE_PRIVATE);
        String newPath = sharedPreferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        return newPath + File.separator + filename;
    }

}
