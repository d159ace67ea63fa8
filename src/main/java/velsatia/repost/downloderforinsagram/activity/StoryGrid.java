/*
 * Shows one user's story items in a three-column grid and lets each item be previewed, downloaded,
 * reposted to one fixed app package, or shared. onCreate reads the user id, name and avatar URL
 * from the launching intent, fills the toolbar, fetches the reel on a background thread and binds
 * the items through the inner StoryMedia adapter. Choosing an action stores the item's media URL
 * in the shared video_url field, which later steps read after an ad dismissal or permission
 * callback returns. Downloads go through FileDownloader into a folder read from preferences,
 * report progress in a notification, and then pass the saved file to the repost or share intent
 * when that was the chosen action.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comix.overwatch.HiveProgressView;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import retrofit2.Response;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.loginutils.Application;
import velsatia.repost.downloderforinsagram.loginutils.DataManager;
import velsatia.repost.downloderforinsagram.response.utils.Headers;
import velsatia.repost.downloderforinsagram.response.utils.ReelMediaResponse;
import velsatia.repost.downloderforinsagram.utils.Blur;
import velsatia.repost.downloderforinsagram.utils.FileUtil;

/**
 * The launching intent must carry the string extras pk, username and thumburl, which
 * getIntentValue reads before any view or network work starts.
 */
public class StoryGrid extends AppCompatActivity {

    /**
     * Filled once by getIntentValue; username and thumburl are also forwarded to the preview
     * screen for every item.
     */
    String pk,username,thumburl;
    /**
     * Shared singleton; loadStories sets its Cookie header before each reel request is made.
     */
    private final DataManager dataManager = DataManager.getInstance();

    private Toolbar mToolbar;
    Typeface fontstyle;
    TextView tooltext;
    CircleImageView profile;
    RecyclerView recyclerView;
    StoryMedia adapter;
    HiveProgressView userprogress;
    ImageView backb;
    TextView nothingtxt;
    RelativeLayout nothingcont;
    ImageView nothing;

    /**
     * Picasso transformation used only for the small avatar placeholder; it recycles the source
     * because it returns a new bitmap, and Picasso expects the input to be recycled in that case.
     */
    Transformation blurTransformation = new Transformation() {
        @Override public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(StoryGrid.this, source, 10);
            source.recycle();
            return blurred;
        }

        // Picasso folds this key into its cache key, so the blurred result is cached apart from
        // the sharp load of the same URL.
        @Override public String key() {
            return "blur()";
        }
    };

    /**
     * Order matters here: intent values must be read before setTollname and loadStories use them,
     * and views must be bound before setTollname writes into the toolbar.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storypapulate);

        // Must be created before getVisibleView, which applies it to the toolbar title.
        fontstyle = Typeface.createFromAsset(getAssets(), "fonts/appbold.ttf");
        getIntentValue();
        getVisibleView();
        setTollname(username,thumburl);
        loadStories(pk);
        loadAd();
        showFullAd();
    }

    private void getIntentValue() {
        Intent intent=getIntent();
        pk=intent.getStringExtra("pk");
        username=intent.getStringExtra("username");
        thumburl=intent.getStringExtra("thumburl");
    }

    /**
     * Binds every view and must run after setContentView; the toolbar is installed as the action
     * bar so its home arrow reaches onOptionsItemSelected.
     */
    private void getVisibleView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profile=(CircleImageView)mToolbar.findViewById(R.id.profile);
        recyclerView=findViewById(R.id.gridstory);
        userprogress=findViewById(R.id.userprogress);

        tooltext=(TextView)mToolbar.findViewById(R.id.tooltext);
        tooltext.setTypeface(fontstyle);

        backb=(ImageView)mToolbar.findViewById(R.id.backb);
        // Custom back image in the toolbar; it closes with the same fade transition as the action
        // bar home arrow.
        backb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });
        // Toolbar elevation only exists from Lollipop on, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }

        // Empty-state container, icon and text, which loadStories fills when the reel has no
        // items.
        nothingtxt=(TextView)findViewById(R.id.nothingtxt);
        nothingcont=(RelativeLayout)findViewById(R.id.nothingcont);
        nothing=(ImageView)findViewById(R.id.nothing);
    }

    @Override
    protected void onDestroy() {
        // Releases both ad objects created during onCreate before the activity is torn down.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Puts a 50dp-high banner into adview_lay; removeAllViews runs first so the layout holds only
     * this one banner.
     */
    private void loadAd() {


        layout = (RelativeLayout) findViewById(R.id.adview_lay);
        adView = new AdView(this, getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
        layout.removeAllViews();
        layout.addView(adView);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");


        // Every callback is empty, so a failed banner load just leaves the slot blank.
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

// Request an ad
        adView.loadAd();





    }

    /**
     * Shows the spinner, attaches the session cookie and subscribes once; the spinner is hidden
     * again in either onError or onComplete.
     */
    public void loadStories(String userId) {
        userprogress.setVisibility(View.VISIBLE);
        // The header is set on the shared DataManager before the request is built, so the reel
        // call carries the logged-in session cookie.
        dataManager.setHeaders(Headers.Client.add(false, "Cookie", Application.getInstance().getCookieManager().getCookie()));

        getReelMedia(userId).subscribe(new Observer<Response<ReelMediaResponse>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<ReelMediaResponse> reelMediaResponse) {
                // Items are used only for HTTP 200 with body status "ok"; any other reply leaves
                // the grid empty with no message.
                if (reelMediaResponse.code() == 200 && reelMediaResponse.body().getStatus().equals("ok")) {

                   List<ReelMediaResponse.Item> tray = reelMediaResponse.body().getItems();
                    // An empty item list shows the no-story placeholder instead of installing an
                    // adapter.
                    if(tray.size()>0) {
                        StoryMedia adapter = new StoryMedia(tray);
                        // Three cells per row; for example a list of 7 items lays out as rows of
                        // 3, 3 and 1.
                        GridLayoutManager managerview = new GridLayoutManager(StoryGrid.this, 3);
                        recyclerView.setLayoutManager(managerview);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                    }
                    else {
                        nothingcont.setVisibility(View.VISIBLE);
                        nothing.setImageResource(R.drawable.nouser);
                        nothingtxt.setText(getResources().getString(R.string.no_story));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                userprogress.setVisibility(View.INVISIBLE);


            }

            @Override
            public void onComplete() {

                userprogress.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * subscribeOn runs the request on the IO pool and observeOn delivers results on the main
     * thread, which lets the observer in loadStories touch views directly.
     */
    private Observable<Response<ReelMediaResponse>> getReelMedia(String id) {
        return dataManager.getReelMedia(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Adapter over the reel items; it reads username, thumburl and video_url from the enclosing
     * activity, so it only works as an inner class of StoryGrid.
     */
    public class StoryMedia extends RecyclerView.Adapter<StoryMedia.MyViewHolder>{
        List<ReelMediaResponse.Item> tray;

        public StoryMedia(List<ReelMediaResponse.Item> tray) {
            this.tray = tray;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The cell is inflated without attaching it to the parent, because RecyclerView adds
            // the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mediai_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {


                System.out.println(tray.get(position).getMediaType());
                // Media type 1 hides the video badge; any other type shows it with the video
                // drawable.
                if (tray.get(position).getMediaType() == 1) {
                    holder.typeimage.setVisibility(View.INVISIBLE);
                } else {
                    holder.typeimage.setVisibility(View.VISIBLE);
                    holder.typeimage.setBackgroundResource(R.drawable.video);
                }

               // The first image candidate is used for the thumbnail and for every action taken on
               // an image item.
               String image = tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                Picasso.with(StoryGrid.this).load(image).into(holder.imageView);


            // Tapping a cell opens a four-option dialog; the order of the options array must match
            // the case numbers in the switch below.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CharSequence options[] = new CharSequence[]
                            {getResources().getString(R.string.preview), getResources().getString(R.string.downloads), getResources().getString(R.string.repost), getResources().getString(R.string.share)};


                    AlertDialog.Builder builder = new AlertDialog.Builder(StoryGrid.this);

                    builder.setItems(options, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // i is the index of the chosen option: preview, download, repost, share
                            dialogInterface.cancel();
                            switch (i)
                            {
                                case 0:
                                    // Preview receives the owner's name and avatar plus the item's
                                    // URLs and creation time; image items get a fixed string as
                                    // video_url instead of a URL.
                                    Intent intent=new Intent(StoryGrid.this,PreiviewActivity.class);
                                    intent.putExtra("username",username);
                                    intent.putExtra("userpic",thumburl);
                                    if (tray.get(position).getMediaType() == 1) {
                                        intent.putExtra("video_url","opps");
                                    }else {
                                        intent.putExtra("video_url",tray.get(position).getVideoVersions().get(0).getUrl());}
                                        intent.putExtra("image_url",tray.get(position).getImageVersions2().getCandidates().get(0).getUrl());
                                        intent.putExtra("createdtime",tray.get(position).getCreatedtime());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                    break;

                                // Download sets video_url and goes through showAddview, so the
                                // interstitial may appear first and the download then starts only
                                // when it is dismissed.
                                case 1:
                                    if (tray.get(position).getMediaType() == 1) {
                                        video_url=tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();

                                    }
                                    else {
                                        video_url=tray.get(position).getVideoVersions().get(0).getUrl();
                                    }
                                    showAddview();

                                    break;
                                // Repost and share skip the ad and go straight to the permission
                                // step; onRequestPermissionsResult later reads the video_url set
                                // here.
                                case 2:
                                    if (tray.get(position).getMediaType() == 1) {
                                        video_url=tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                                    }
                                    else {
                                        video_url=tray.get(position).getVideoVersions().get(0).getUrl();
                                    }


                                    // From Marshmallow on, the permission request is always made
                                    // and the work continues in onRequestPermissionsResult; older
                                    // versions act at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_REPOST);
                                    } else {
                                        // A file already saved under the same name is reused
                                        // instead of being downloaded again.
                                        if (fileExist(video_url)) {
                                            rePostfile(getFilePath(video_url));
                                        } else {
                                            DownloadMedia(video_url, "repost");
                                        }

                                    }


                                    break;
                                // Same flow as repost, but with the share request code and the
                                // share chooser as the final step.
                                case 3:

                                    if (tray.get(position).getMediaType() == 1) {
                                        video_url=tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                                    }
                                    else {
                                        video_url=tray.get(position).getVideoVersions().get(0).getUrl();
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_SHARE);
                                    } else {
                                        if (fileExist(video_url)) {
                                            shareFile(getFilePath(video_url));
                                        } else {
                                            DownloadMedia(video_url, "share");
                                        }


                                    }


                                    break;

                            }
                        }
                    });
                    builder.show();

                }
            });

        }
        @Override
        public int getItemCount() {
            return tray.size();
        }

        /**
         * Holds the thumbnail view and the video badge view of one grid cell.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView,typeimage;

            public MyViewHolder(View view) {
                super(view);
                imageView = (ImageView)view.findViewById(R.id.imageView);
                typeimage = (ImageView)view.findViewById(R.id.typeimage);



            }

        }
    }

    /**
     * Sets the title, then loads the avatar twice: first a 20x20 blurred copy, and once that
     * succeeds, the full image into the same view, so a blurred preview shows while the sharp one
     * loads.
     */
    private void setTollname(String name,String thumb) {
        tooltext.setText(name);
        Picasso.with(this).load(thumb).resize(20,20).transform(blurTransformation).into(profile, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                Picasso.with(StoryGrid.this)
                        .load(thumb)
                        .into(profile);


            }

            // If the blurred load fails, the sharp load is never attempted.
            @Override
            public void onError() {

            }
        });
    }


    /**
     * Builds the same path as getFilePath and DownloadMedia: the folder stored under DEFAULT_PATH
     * in the path preferences, or StorySaver under the external storage root, plus the file name
     * derived from the URL; with no stored folder and a derived name a.jpg, it checks <external
     * root>/StorySaver/a.jpg.
     */
    private boolean fileExist(String url) {

        String filename = FileUtil.getFileNameByUrl(url);

        String newPath = getSharedPreferences("path", MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        String newFilepath  = newPath + File.separator + filename;

        File file=new File(newFilepath);

        return file.exists();
    }

    /**
     * Returns the path that fileExist tests; these three path builders must agree or saved files
     * are not found again.
     */
    private String getFilePath(String url) {

        String filename = FileUtil.getFileNameByUrl(url);

        String newPath = getSharedPreferences("path", MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        return newPath + File.separator + filename;
    }

    /**
     * The request codes tell onRequestPermissionsResult which action to resume once the storage
     * permission is granted.
     */
    private static final int REQUEST_WRITE_PERMISSION_DOWNLOAD = 786;
    private static final int REQUEST_WRITE_PERMISSION_SHARE = 787;
    private static final int REQUEST_WRITE_PERMISSION_REPOST = 788;
    /**
     * URL of the last chosen item, written by the dialog and read after asynchronous returns; a
     * new choice made before the callback arrives replaces it.
     */
    String video_url;

    /**
     * Notification builder and manager set by InitlizeNotification at the start of each download
     * and used by the download callbacks.
     */
    NotificationCompat.Builder fastBuilder;
    NotificationManager fastnotification;
    /**
     * Downloads url into the save folder; content decides the follow-up: a value containing repost
     * opens the repost intent, one containing share opens the chooser, and download only updates
     * the notification.
     */
    private void DownloadMedia(String url, final String content) {
        InitlizeNotification();
        // FileDownloader has to be initialised with a context before getImpl is used.
        FileDownloader.init(this);
        String filename = FileUtil.getFileNameByUrl(url);


        String newPath = getSharedPreferences("path", MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        String newFilepath  = newPath + File.separator + filename;

        // The false argument makes setPath treat newFilepath as the full file path rather than a
        // folder.
        FileDownloader.getImpl().create(url)
                .setPath(newFilepath, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        long total = totalBytes;

                        fastBuilder.setContentText(task.getFilename());
                        // Multiplying by 100L keeps the math in long; for 30,000,000 of 60,000,000
                        // bytes the product 3,000,000,000 would overflow int, but here it yields
                        // 50.
                        int percentage = (int) ((soFarBytes * 100L) / total);

                        fastBuilder.setContentText(percentage + " % Downloaded : Speed : " + task.getSpeed() + "kbps");
                        fastBuilder.setProgress(100, (int) ((soFarBytes * 100L) / total), false);

                        // Using the task's hashCode as the id makes progress, completion and error
                        // updates replace the same notification for that task.
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Turns the progress notification into a finished one with a check icon,
                        // then runs the follow-up for the chosen action on the saved path.
                        fastBuilder.setContentTitle(getResources().getString(R.string.download));
                        fastBuilder.setContentText(getResources().getString(R.string.click_view));
                        // Zero max and progress removes the progress bar from the notification.
                        fastBuilder.setProgress(0, 0, false);
                        fastBuilder.setSmallIcon(R.mipmap.ic_check);


                        fastnotification.notify(task.hashCode(), fastBuilder.build());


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
                        // The progress notification becomes the failure notice.
                        fastBuilder.setContentText(getResources().getString(R.string.uspasserror));
                        fastBuilder.setProgress(0, 0, false);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        Toast.makeText(StoryGrid.this, getResources().getString(R.string.uspasserror), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    private void rePostfile(String path) {
        String contenttype = "image/*";
        Uri videoURI;
        if (path.contains(".mp4")) {
            contenttype = "video/*";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoURI = FileProvider.getUriForFile(StoryGrid.this, getPackageName() + ".provider", new File(path));
        } else {
            videoURI = Uri.fromFile(new File(path));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contenttype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_via));

        shareIntent.setPackage("com.instagram.android");
        startActivity(shareIntent);


    }

    /**
     * Same type and URI choice as rePostfile, but the user picks the target through a chooser
     * titled with the file path.
     */
    private void shareFile(String path) {
        String contenttype = "image/*";
        Uri videoURI;
        if (path.contains(".mp4")) {
            contenttype = "video/*";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoURI = FileProvider.getUriForFile(StoryGrid.this, getPackageName() + ".provider", new File(path));
        } else {
            videoURI = Uri.fromFile(new File(path));
        }
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(contenttype);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoURI);

        startActivity(Intent.createChooser(sharingIntent, path));

    }



    /**
     * Prepares the notification used by DownloadMedia; it runs before each download and replaces
     * the builder held in fastBuilder.
     */
    private void InitlizeNotification() {
        Intent resultIntent = new Intent(StoryGrid.this, MediaContoiner.class);

        // Tapping the notification opens MediaContoiner with the NOTIFICATION extra set to 100.
        resultIntent.putExtra("NOTIFICATION", 100);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(StoryGrid.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fastnotification = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
 String channelId="channel-01";
 String channelName="Channel Name";

        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Oreo on, where notifications must name one; the
        // builder gets the channel id on every version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            fastnotification.createNotificationChannel(mChannel);

        }


        fastBuilder = new NotificationCompat.Builder(StoryGrid.this,channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download);

// The stack builder object will contain an artificial back stack for the
// started Activity.
// This ensures that navigating backward from the Activity leads out of
// your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(StoryGrid.this);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        fastBuilder.setContentIntent(resultPendingIntent);
        // Auto-cancel dismisses the notification once it is tapped.
        fastBuilder.setAutoCancel(true);


    }


    /**
     * Each branch runs only if the first grant result is granted, so a denial does nothing;
     * download warns when the file already exists, while share and repost reuse the existing file.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // an interrupted permission request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == REQUEST_WRITE_PERMISSION_DOWNLOAD && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (fileExist(video_url)) {
                Toast.makeText(StoryGrid.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
            } else {
                DownloadMedia(video_url, "download");
            }

        } else if (requestCode == REQUEST_WRITE_PERMISSION_SHARE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (fileExist(video_url)) {
                shareFile(getFilePath(video_url));
            } else {
                DownloadMedia(video_url, "share");
            }

        }
        else if (requestCode == REQUEST_WRITE_PERMISSION_REPOST && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (fileExist(video_url)) {
                rePostfile(getFilePath(video_url));
            } else {
                DownloadMedia(video_url, "repost");
            }

        }


    }

    /**
     * Handles the action bar home arrow the same way as the toolbar back image.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ad objects created by loadAd and showFullAd and released in onDestroy.
     */
    private InterstitialAd interstitialAd;
    RelativeLayout layout;
    private AdView adView;

    /**
     * Creates and preloads the interstitial with video caching; only showAddview ever shows it.
     */
    private void showFullAd() {


        interstitialAd = new InterstitialAd(StoryGrid.this, getResources().getString(R.string.ad_id_intestila));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal preloads the next ad and then starts the download the ad was delaying,
                // which reads video_url.
                interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
                fireDownload();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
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
    /**
     * Gate before downloading: a loaded interstitial is shown and the download waits for its
     * dismissal; with no ad object, or one not yet loaded, the download starts at once.
     */
    private void showAddview() {

        if(interstitialAd!=null)
        {
            if(interstitialAd.isAdLoaded())
            {
                interstitialAd.show();
            }
            else
            {
                fireDownload();
            }
        }
        else {
            fireDownload();
        }

    }
    /**
     * Same permission split as repost and share, using the download request code; below
     * Marshmallow it shows a toast if the file exists and downloads it otherwise.
     */
    private void fireDownload() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_DOWNLOAD);

        } else {
            if (fileExist(video_url)) {
                Toast.makeText(StoryGrid.this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
            } else {
                DownloadMedia(video_url, "download");
            }}
    }





}
