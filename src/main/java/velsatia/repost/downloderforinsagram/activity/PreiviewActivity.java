/*
 * Shows a preview of one post described by intent extras and offers download and repost of its
 * media. The image appears first as a blurred 20x20 placeholder and then at full size. A video_url
 * without "opps" adds a play control that opens MediaView. Each action first checks whether the
 * file already sits in the save folder: the "DEFAULT_PATH" preference, or StorySaver under
 * external storage. If it is there, the action works on that file; if not, FileDownloader fetches
 * it under a progress notification and the completion callback continues with repost or share
 * according to a content tag. On API 23 and later, each button only requests write permission, and
 * the request code decides in onRequestPermissionsResult which action continues. On older
 * versions, download goes through the interstitial ad first, and dismissing the ad resumes it
 * through fireDownload.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.timqi.sectorprogressview.SectorProgressView;

import java.io.File;
import java.util.EnumSet;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.utils.Blur;
import velsatia.repost.downloderforinsagram.utils.FileUtil;
import velsatia.repost.downloderforinsagram.utils.SquareImageView;

public class PreiviewActivity extends AppCompatActivity {

    String image_url;
    String video_url;
    String username;
    String userpic;
    String createdtime;

    SquareImageView preview;
    RelativeLayout clickdownload;
    RelativeLayout clickrepost;

    RelativeLayout adlay_view;
    private AdView adView;
    private InterstitialAd interstitialAd;

    SectorProgressView progress;
    ImageView typeimage;

    NotificationCompat.Builder fastBuilder;
    NotificationManager fastnotification;

    /**
     * These request codes tell onRequestPermissionsResult which action to resume, so they must
     * stay distinct.
     */
    private static final int REQUEST_WRITE_PERMISSION_DOWNLOAD = 786;
    private static final int REQUEST_WRITE_PERMISSION_SHARE = 787;
    private static final int REQUEST_WRITE_PERMISSION_REPOST = 788;


    /**
     * Picasso uses key() as part of the cache key for the transformed bitmap, so a change to the
     * blur radius also needs a new key or cached results will be reused.
     */
    Transformation blurTransformation=new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(PreiviewActivity.this, source, 10);
            // Picasso requires a transformation that returns a new bitmap to recycle the source;
            // without this call it throws.
            source.recycle();
            return blurred;
        }


        @Override
        public String key() {
            return "blur()";
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_page);

        // View binding has to come before loadview, because it touches preview and typeimage.
        // getIntentValue has to run before loadview and before the title is set from username.
        getviewObject();
        getIntentValue();
        loadview();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(username);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The interstitial starts loading here so it may be ready by the time a download is
        // clicked.
        showFullAd();
        showBannerAd();
    }

    private void getviewObject() {
        progress = findViewById(R.id.downloadprogress);
        typeimage = findViewById(R.id.typeimage);
        preview = findViewById(R.id.preview);
        clickdownload = findViewById(R.id.clickdownload);
        clickrepost = findViewById(R.id.clickrepost);

        clickdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system delivers the permission result even when permission is already
                // granted. On these versions the click therefore only requests it, and the work
                // continues under REQUEST_WRITE_PERMISSION_DOWNLOAD.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_PERMISSION_DOWNLOAD);
                } else {

                    if (video_url.contains("opps")) {

                        if (fileExist(image_url)) {
                            Toast.makeText(PreiviewActivity.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();

                        } else {
                            // fireDownload reads only video_url, so the image URL is copied into
                            // it. From then on video_url no longer contains "opps", and later
                            // clicks take the else branches with the image URL.
                            video_url = image_url;
                            showAddview();
                        }
                    } else {

                        if (fileExist(video_url)) {

                            Toast.makeText(PreiviewActivity.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();

                        } else {
                            showAddview();
                        }
                    }

                }
            }
        });


        clickrepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_PERMISSION_REPOST);
                } else {
                    // Unlike download, repost on these versions skips the interstitial and acts at
                    // once.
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
        });

    }




    private void getIntentValue() {
        Intent intent = getIntent();
        image_url = intent.getStringExtra("image_url");
        video_url = intent.getStringExtra("video_url");
        username = intent.getStringExtra("username");
        userpic = intent.getStringExtra("userpic");
        createdtime = intent.getStringExtra("createdtime");
    }

    private void loadview() {

        // A 20x20 load blurred by blurTransformation gives a quick placeholder. Once it succeeds,
        // a second untransformed request replaces it in the same view.
        Picasso.with(this).load(image_url)
                .resize(20,20)
                .transform(blurTransformation)
                .into(preview, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Without the resize and transformation this request has its own cache
                        // key, so it loads the full image instead of reusing the blurred one.
                        Picasso.with(PreiviewActivity.this).load(image_url).into(preview);
                    }

                    @Override
                    public void onError() {

                    }
                });




        // a video_url containing "opps" marks a post without video
        if (video_url.contains("opps")) {
            typeimage.setVisibility(View.INVISIBLE);

        } else {
            typeimage.setVisibility(View.VISIBLE);
            typeimage.setImageResource(R.drawable.play);
            typeimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();

                }
            });
        }
    }

    private void playVideo() {

        Intent videoplayer = new Intent(PreiviewActivity.this, MediaView.class);
        // MediaView reads "media" without a null check, so this extra must always be set.
        videoplayer.putExtra("media", video_url);
        videoplayer.putExtra("username", username);
        startActivity(videoplayer);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    private void DownloadMedia(final String show_url, final String content) {


        // The progress view is reset to angle 0 and shown for each new download.
        progress.setVisibility(View.VISIBLE);
        progress.setStartAngle(0f);
        InitlizeNotification();

        // init must run before getImpl() is used; it is called again on every download.
        FileDownloader.init(PreiviewActivity.this);

        String filename = FileUtil.getFileNameByUrl(show_url);
        SharedPreferences preferences = getSharedPreferences("path", Context.MODE_PRIVATE);

        // This path formula is repeated in fileExist and getFilePath and must stay the same in all
        // three. If getFileNameByUrl yields "abc.mp4" and no preference is set, the target is the
        // external storage root + "/StorySaver/abc.mp4".
        String newPath = preferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        final String newFilepath = newPath + File.separator + filename;


        FileDownloader.getImpl().create(show_url)
                .setPath(newFilepath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        long total = totalBytes;
                        fastBuilder.setContentText(task.getFilename());
                        // Multiplying by 100L does the arithmetic in long, so large files do not
                        // overflow int. For example, 30,000,000 bytes times 100 exceeds
                        // Integer.MAX_VALUE; 2,500,000 of 10,000,000 bytes gives 25.
                        int percentage = (int) (soFarBytes * 100L / total);
                        fastBuilder.setContentText(percentage + " % Downloaded : Speed : " + task.getSpeed() + "kbps");
                        fastBuilder.setProgress(100, (int) (soFarBytes * 100L / total), false);
                        // Using task.hashCode() as the id makes each update replace the same
                        // notification; completed and error reuse it too.
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        progress.setPercent((int) (soFarBytes * 100L / total));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {

                        fastBuilder.setContentTitle(getResources().getString(R.string.download_completed));
                        fastBuilder.setContentText(getResources().getString(R.string.click_view));
                        fastBuilder.setProgress(0, 0, false);
                        fastBuilder.setSmallIcon(R.mipmap.ic_check);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());

                        progress.setVisibility(View.GONE);
                        // The content tag picks the follow-up. "download" matches neither check,
                        // so it ends with the notification only.
                        if (content.contains("repost")) {
                            // task.getPath() is the newFilepath set above, the same path
                            // getFilePath would give.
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
                        Toast.makeText(PreiviewActivity.this, getResources().getString(R.string.uspasserror), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();


    }

    private void InitlizeNotification() {
        // Tapping the notification opens MediaContoiner with extra NOTIFICATION = 100; SINGLE_TOP
        // reuses an instance already on top.
        Intent showTaskIntent = new Intent(this, MediaContoiner.class);
        showTaskIntent.putExtra("NOTIFICATION", 100);
        showTaskIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notif = PendingIntent.getActivity(this, 0, showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fastnotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level


        // Channels exist only on API 26 and later; earlier versions ignore the channel id given to
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            fastnotification.createNotificationChannel(mChannel);
        }

        // The builder is rebuilt on every DownloadMedia call, starting with the system download
        // icon.
        fastBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(showTaskIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        fastBuilder.setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification once it is tapped.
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
        // setPackage limits the send to that one package. If it is not installed, startActivity
        // throws ActivityNotFoundException.
        shareIntent.setPackage("com.instagram.android");


        startActivity(shareIntent);

    }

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
        // The file path doubles as the chooser's title.
        startActivity(Intent.createChooser(sharingIntent, playPath));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // an interrupted request delivers empty results
        if (grantResults.length == 0) {
            return;
        }

        // Every branch also requires grantResults[0] to be granted, so a denial matches none of
        // them and nothing happens.
        if (requestCode == REQUEST_WRITE_PERMISSION_DOWNLOAD && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (video_url.contains("opps")) {

                if (fileExist(image_url)) {

                    Toast.makeText(this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();

                } else {
                    DownloadMedia(image_url, "download");

                }

            } else {

                if (fileExist(video_url)) {
                    Toast.makeText(this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();

                } else {
                    DownloadMedia(video_url, "download");

                }
            }

        } else if (requestCode == REQUEST_WRITE_PERMISSION_SHARE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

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


        } else if (requestCode == REQUEST_WRITE_PERMISSION_REPOST && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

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
     * Rebuilds the same target path as DownloadMedia, so a file saved there is seen as already
     * present on the next click.
     */
    private boolean fileExist(String checkurl) {
        String filename = FileUtil.getFileNameByUrl(checkurl);

        SharedPreferences preferences = getSharedPreferences("path", Context.MODE_PRIVATE);

        String newPath = preferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        String newFilepath = newPath + File.separator + filename;

        File file = new File(newFilepath);
        return file.exists();


    }

    /**
     * Gives the path that DownloadMedia writes to for this URL, without checking that the file
     * exists.
     */
    private String getFilePath(String checkurl) {
        String filename = FileUtil.getFileNameByUrl(checkurl);
        SharedPreferences preferences = getSharedPreferences("path", Context.MODE_PRIVATE);

        String newPath = preferences.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        return newPath + File.separator + filename;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // Both ads are created in onCreate, so neither field is null here.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    private void showBannerAd() {
        adlay_view = findViewById(R.id.adlay_view);
        adView = new AdView(PreiviewActivity.this, getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
        // The container is cleared first so that only one banner view is placed in it.
        adlay_view.removeAllViews();
        adlay_view.addView(adView);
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

    private void showFullAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.ad_id_intestila));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A new ad is loaded for the next download; fireDownload then resumes the download
                // that showing the ad interrupted.
                interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
                fireDownload();
            }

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
        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

    }

    private void showAddview() {
        // When no ad is ready, the download goes ahead at once and is not delayed.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();

        } else {
            fireDownload();
        }
    }

    private void fireDownload() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_PERMISSION_DOWNLOAD);
        } else {
            // Only video_url is checked here. For image-only posts this relies on the click
            // handler having already copied image_url into it.
            if (fileExist(video_url)) {

                Toast.makeText(PreiviewActivity.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();

            } else {

                DownloadMedia(video_url, "download");

            }

        }
    }





}
