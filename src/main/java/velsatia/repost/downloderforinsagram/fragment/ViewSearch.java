/*
 * Shows one user's stories in a three-column grid and lets the user preview, download, repost or
 * share each item. DataManager fetches the stories with the session cookie attached. Tapping a
 * tile stores the chosen media URL in the shared field video_url, which the ad, permission and
 * download steps read later, so it must be set before any of them runs. Downloads go through
 * FileDownloader into a folder read from SharedPreferences, with progress shown in a notification,
 * and a completed download can be passed on to a repost or share intent. On Marshmallow and later,
 * each action waits for a storage permission result, and the request code picks the follow-up
 * step.
 */
package velsatia.repost.downloderforinsagram.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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
import velsatia.repost.downloderforinsagram.activity.ActivityContainor;
import velsatia.repost.downloderforinsagram.activity.MediaContoiner;
import velsatia.repost.downloderforinsagram.activity.PreiviewActivity;
import velsatia.repost.downloderforinsagram.loginutils.Application;
import velsatia.repost.downloderforinsagram.loginutils.DataManager;
import velsatia.repost.downloderforinsagram.response.utils.Headers;
import velsatia.repost.downloderforinsagram.response.utils.ReelMediaResponse;
import velsatia.repost.downloderforinsagram.utils.FileUtil;

public class ViewSearch extends Fragment {
    HiveProgressView userprogress;
    RecyclerView recyclerView;
    TextView nothingtxt;
    StoryMedia adapter;
    ImageView nothing;
    RelativeLayout nothingcont;
    /**
     * One shared DataManager instance, used both to set request headers and to fetch the reel
     * media.
     */
    private final DataManager dataManager = DataManager.getInstance();
    String pk;
    String username;
    /**
     * Profile picture URL from the launching intent, forwarded to the preview screen next to
     * username.
     */
    String thumburl;
    private InterstitialAd interstitialAd;
    /**
     * Manager and builder for the download notification. Both are created by InitlizeNotification
     * and read by the download listener callbacks.
     */
    NotificationManager fastnotification;
    NotificationCompat.Builder fastBuilder;
    RelativeLayout adlay_view,layout;

    private AdView adView;
    /**
     * Media URL of the last item acted on, despite its name; for image items it holds the image
     * candidate URL. The permission callback, the ad dismissal and fireDownload all read it.
     */
    String video_url;
    /**
     * Distinct request codes let onRequestPermissionsResult tell which action asked for storage
     * access: download, share or repost.
     */
    private static final int REQUEST_WRITE_PERMISSION_DOWNLOAD = 786;
    private static final int REQUEST_WRITE_PERMISSION_SHARE = 787;
    private static final int REQUEST_WRITE_PERMISSION_REPOST = 788;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_lsit_search, container, false);

        getViewId(view);
        return view;
    }
    /**
     * Binds the views this fragment uses; adlay_view is the container that showBannerAd fills with
     * the banner.
     */
    private void getViewId(View view) {
        adlay_view = (RelativeLayout)view.findViewById(R.id.adview_lay);
        recyclerView =(RecyclerView)view.findViewById(R.id.gridstory);
        userprogress=(HiveProgressView)view.findViewById(R.id.userprogress);
        nothingtxt =(TextView)view.findViewById(R.id.nothingtxt);
        nothingcont =(RelativeLayout)view.findViewById(R.id.nothingcont);
        nothing=(ImageView)view.findViewById(R.id.nothing);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it touches the views bound there by
        // getViewId. It takes the name and picture ActivityContainor received, loads the stories
        // for ActivityContainor.user_id and sets up both ads.
        username = getActivity().getIntent().getStringExtra("username");
        thumburl = getActivity().getIntent().getStringExtra("thumburl");
        loadStories(ActivityContainor.user_id);

        showFullAd();
        showBannerAd();

    }




    /**
     * Shows the progress view and puts the cookie from the app's cookie manager on DataManager's
     * headers before the request, so the fetch carries the logged-in session. The observer then
     * fills the grid or shows the empty-state message.
     */
    public void loadStories(String userId) {
        userprogress.setVisibility(View.VISIBLE);

        dataManager.setHeaders(
                Headers.Client.add(
                        false,
                        "Cookie",
                        Application.getInstance().getCookieManager().getCookie()
                )
        );

        getReelMedia(userId).subscribe(new Observer<Response<ReelMediaResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d("loadReelsTray", "onSubscribe");
            }

            @Override
            public void onNext(Response<ReelMediaResponse> reelMediaResponse) {
                // The grid is filled only for HTTP 200 with body status "ok", while the fragment
                // is still in its activity. Any other response leaves the screen empty, and
                // onComplete still hides the progress view.
                if (reelMediaResponse.code() == 200 && reelMediaResponse.body().getStatus().equals("ok") && getActivity() != null) {

                    List<ReelMediaResponse.Item> tray = reelMediaResponse.body().getItems();

                    // An empty item list shows the empty-state container with its image and "no
                    // story" text instead of an empty grid.
                    if (tray.size() > 0) {

                        StoryMedia adapter = new StoryMedia(tray);
                        // Three tiles per row.
                        GridLayoutManager managerview = new GridLayoutManager(getActivity(), 3);
                        recyclerView.setLayoutManager(managerview);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);

                    } else {
                        nothingcont.setVisibility(View.VISIBLE);
                        nothing.setImageResource(R.drawable.nouser);
                        nothingtxt.setText(getResources().getString(R.string.no_story));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("loadReelsTray", String.valueOf(e.getMessage()));
                userprogress.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onComplete() {
                userprogress.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * subscribeOn runs the network call on the IO scheduler, and observeOn delivers the result on
     * the main thread, so the observer can touch views directly.
     */
    private Observable<Response<ReelMediaResponse>> getReelMedia(String id) {
        return dataManager.getReelMedia(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }


    /**
     * Grid adapter over the fetched story items. Each bound row captures its own position, which
     * the option dialog uses to find the item again.
     */
    public class StoryMedia extends RecyclerView.Adapter<StoryMedia.MyViewHolder> {

        List<ReelMediaResponse.Item> tray;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * imageView shows the thumbnail; typeimage is a badge shown only on non-image items.
             */
            final ImageView imageView;
            final ImageView typeimage;

            public MyViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                typeimage = (ImageView) view.findViewById(R.id.typeimage);
            }
        }


        public StoryMedia(List<ReelMediaResponse.Item> tray) {
            this.tray = tray;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mediai_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Media type 1 is handled as an image throughout this adapter. Every other type is
            // handled as video and reads getVideoVersions().
            if (tray.get(position).getMediaType() == 1) {
                holder.typeimage.setVisibility(View.INVISIBLE);
            } else {
                holder.typeimage.setVisibility(View.VISIBLE);
                holder.typeimage.setBackgroundResource(R.drawable.video);
            }
            // The thumbnail is the first image candidate's URL, loaded by Picasso in the
            // background into the tile.
            String image = tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
            Picasso.with(getActivity())
                    .load(image)
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The option order must match the switch below: index 0 is preview, 1
                    // download, 2 repost, 3 share.
                    final CharSequence[] options = { getResources().getString(R.string.preview),
                            getResources().getString(R.string.downloads),
                            getResources().getString(R.string.repost) ,
                            getResources().getString(R.string.share)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The dialog is closed first so the next screen or permission prompt
                            // is not shown behind it.
                            dialog.cancel();
                            switch (which) {
                                case 0:
                                    // Preview gets the user name and picture, the media URLs and
                                    // the creation time of the tapped item.
                                    Intent intent = new Intent(getActivity(), PreiviewActivity.class);
                                    intent.putExtra("username", username);
                                    intent.putExtra("userpic", thumburl);
                                    if (tray.get(position).getMediaType() == 1) {
                                        // Image items carry a fixed non-URL string in video_url,
                                        // so the preview screen gets that instead of a video
                                        // address.
                                        intent.putExtra("video_url", "opps");
                                    } else {
                                        intent.putExtra("video_url", tray.get(position).getVideoVersions().get(0).getUrl());
                                    }
                                    intent.putExtra("image_url", tray.get(position).getImageVersions2().getCandidates().get(0).getUrl());
                                    intent.putExtra("createdtime", tray.get(position).getCreatedtime());
                                    startActivity(intent);



                                    break;
                                case 1:

                                    // Download only records the URL here; showAddview either shows
                                    // the interstitial first or goes straight to fireDownload.
                                    if (tray.get(position).getMediaType() == 1) {
                                        video_url = tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                                    } else {
                                        video_url = tray.get(position).getVideoVersions().get(0).getUrl();

                                    }

                                    showAddview();




                                    break;

                                case 2:

                                    if (tray.get(position).getMediaType() == 1) {
                                        video_url = tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                                    } else {
                                        video_url = tray.get(position).getVideoVersions().get(0).getUrl();
                                    }


                                    // On Marshmallow and later, repost waits for
                                    // onRequestPermissionsResult with the repost code, which reads
                                    // video_url as set just above.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_WRITE_PERMISSION_REPOST);

                                    }else {


                                        // A file already saved under the same name is reposted
                                        // directly instead of being downloaded again.
                                        if (fileExist(video_url)) {


                                            rePostfile(getFilePath(video_url));

                                        } else {

                                            // The "repost" tag makes the download's completed
                                            // callback hand the saved file to rePostfile.
                                            DownloadMedia(video_url,"repost");

                                        }

                                    }




                                    break;



                                case 3:

                                    if (tray.get(position).getMediaType() == 1) {
                                        video_url = tray.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                                    } else {
                                        video_url = tray.get(position).getVideoVersions().get(0).getUrl();
                                    }

                                    // Share follows the same route as repost but uses the share
                                    // request code and tag.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_WRITE_PERMISSION_SHARE);

                                    }else {

                                        if (fileExist(video_url)) {


                                            shareFile(getFilePath(video_url));

                                        } else {

                                            DownloadMedia(video_url,"share");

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
    }

    /**
     * Builds the same path as DownloadMedia and checks whether a file exists there. The folder is
     * DEFAULT_PATH from the "path" preferences, or else "StorySaver" under external storage, and
     * the file name comes from FileUtil. For example, with no saved folder, a storage root of
     * /storage/emulated/0 and a name of a.mp4, it checks /storage/emulated/0/StorySaver/a.mp4.
     */
    private boolean fileExist(String url) {

        boolean status=false;
        String filename = FileUtil.getFileNameByUrl(url);

        final SharedPreferences sharedPref = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE);
        String newPath = sharedPref.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        final String newFilepath = newPath + File.separator + filename;

        File file = new File(newFilepath);
        if (file.exists()) {
            status=true;
        }

        return status;

    }

    /**
     * Same folder and file-name rule as fileExist and DownloadMedia, so a path returned here
     * points at the file a finished download wrote.
     */
    private String getFilePath(String url)
    {
        String filename = FileUtil.getFileNameByUrl(url);

        final SharedPreferences sharedPref = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE);
        String newPath = sharedPref.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        return newPath + File.separator + filename;
    }

    /**
     * Downloads url into the save folder with notification progress. content is "download",
     * "share" or "repost", and completed() checks it to decide what to do with the saved file;
     * "download" matches neither check, so it only updates the notification.
     */
    private void DownloadMedia(String url,final String content) {

        // Must run before the download starts, because the listener callbacks write through
        // fastBuilder and fastnotification.
        InitlizeNotification();
        // Taken now: the listener may run once this fragment has left its activity, when
        // getResources() throws.
        final Resources resources = getResources();


        // FileDownloader is given a context before getImpl() creates the task.
        FileDownloader.init(getActivity());
        String filename = FileUtil.getFileNameByUrl(url);

        final SharedPreferences sharedPref = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE);
        String newPath = sharedPref.getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        final String newFilepath = newPath + File.separator + filename;


        // setPath's false flag marks newFilepath as a full file path rather than a folder.
        // Progress callbacks are capped at 300 per download, and the speed figure is refreshed at
        // most every 400 ms.
        FileDownloader.getImpl().create(url).setPath(newFilepath, false).setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {


            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // total and current are longs, so current * 100 cannot overflow int on files above
                // about 21 million bytes. For example, 5,000,000 of 20,000,000 bytes gives
                // 500,000,000 / 20,000,000 = 25 percent.
                final long total = totalBytes;

                fastBuilder.setContentText(task.getFilename());


                long current = soFarBytes;
                int percentage = (int) ((current * 100) / total);
                fastBuilder.setContentText(percentage + " % Downloaded : Speed : " + task.getSpeed() + "kbps");
                // update notification!

                fastBuilder.setProgress(100, (int)(current * 100 / total), false);
                // The notification id is the task's hashCode, so every update, and the completed
                // or error state, replaces the same notification for that task.
                fastnotification.notify(task.hashCode(), fastBuilder.build());




            }

            @Override
            protected void completed(BaseDownloadTask task) {



                // The finished notification keeps the content intent set in InitlizeNotification,
                // so tapping it opens MediaContoiner.
                fastBuilder.setContentTitle(resources.getString(R.string.download));
                fastBuilder.setContentText(resources.getString(R.string.click_view));
                // remove the progress bar
                fastBuilder.setProgress(0, 0, false);
                fastBuilder.setSmallIcon(R.mipmap.ic_check);
                fastnotification.notify(task.hashCode(), fastBuilder.build());

                // Repost and share start activities, which needs the fragment to still be
                // attached; if it is not, the file stays saved and only the notification changes.
                if (getActivity()!=null) {

                    if (content.contains("repost")){

                        rePostfile(task.getPath());

                    }else if (content.contains("share")){

                        shareFile(task.getPath());


                    }

                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // The progress notification becomes the failure notice.
                fastBuilder.setContentText(resources.getString(R.string.uspasserror));
                fastBuilder.setProgress(0, 0, false);
                fastnotification.notify(task.hashCode(), fastBuilder.build());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), resources.getString(R.string.uspasserror), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).start();
    }


    /**
     * Sends the saved file to the one app named in setPackage. A path containing ".mp4" is sent as
     * video and anything else as an image.
     */
    private void rePostfile(String playPath)
    {



        String contenttype;

        if (playPath.contains(".mp4")){

            contenttype="video/*";

        }else {

            contenttype="image/*";

        }

        Uri videoURI;
        // From Nougat on, the file is exposed through a FileProvider whose authority is the
        // package name plus ".provider", which must match the provider declared for the app.
        // Earlier versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            videoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(playPath));

        } else {

            videoURI = Uri.fromFile(new File(playPath));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contenttype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_via));
        // Limiting the intent to one package skips the chooser and opens that app directly.
        shareIntent.setPackage("com.instagram.android");
        startActivity(shareIntent);

    }




    /**
     * Same type and URI rules as rePostfile, but any app may receive the file through a chooser
     * titled with the file path.
     */
    private void shareFile(String playPath)
    {

        String contenttype;

        if (playPath.contains(".mp4")){

           contenttype="video/*";

        }else {

            contenttype="image/*";

        }

        Uri videoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            videoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(playPath));

        } else {

            videoURI = Uri.fromFile(new File(playPath));
        }






        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(contenttype);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        startActivity(Intent.createChooser(sharingIntent, playPath));



    }





    /**
     * Creates the notification manager and a builder on channel "channel-01" that opens
     * MediaContoiner when tapped. Each download calls it, so each download gets a fresh builder.
     */
    private void InitlizeNotification() {
        final int NOTIFICATION = 100;
        final Intent showIntent = new Intent(getActivity(), MediaContoiner.class);
        showIntent.putExtra("NOTIFICATION", NOTIFICATION);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent showPendingIntent = PendingIntent.getActivity(getActivity(), 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        fastnotification = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        final  String channelId="channel-01";
        final String channelName="Channel Name";
        int importance= NotificationManager.IMPORTANCE_HIGH;
        // From Oreo on, a notification is only shown on an existing channel. Creating a channel
        // with the same id and settings again does nothing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(channelId,channelName,importance);
            fastnotification.createNotificationChannel(mChannel);
        }

        fastBuilder = new NotificationCompat.Builder(getActivity(),channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        // The task stack built from showIntent gives MediaContoiner a back stack when it is opened
        // from the notification. FLAG_UPDATE_CURRENT refreshes the extras of an existing pending
        // intent with the same request code.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addNextIntent(showIntent);
        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        fastBuilder.setContentIntent(resultPendingIntent);
        // Tapping the notification dismisses it.
        fastBuilder.setAutoCancel(true);
    }




    /**
     * Continues the action that asked for storage access, using video_url as set before the
     * request. A denied or empty result matches no branch, so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // The download branch shows a toast when the file is already saved, instead of fetching it
        // again.
        if (requestCode == REQUEST_WRITE_PERMISSION_DOWNLOAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fileExist(video_url)) {

                Toast.makeText(getActivity(), getResources().getString(R.string.media_already),
                        Toast.LENGTH_SHORT).show();
            } else {

                DownloadMedia(video_url,"download");
            }

        }else if (requestCode == REQUEST_WRITE_PERMISSION_SHARE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Share and repost reuse an existing file and otherwise download it with their own
            // tag, so completed() finishes the action.
            if (fileExist(video_url)) {
                shareFile(getFilePath(video_url));

            } else {

                DownloadMedia(video_url,"share");

            }


        }else if (requestCode == REQUEST_WRITE_PERMISSION_REPOST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (fileExist(video_url)) {


                rePostfile(getFilePath(video_url));

            } else {

                DownloadMedia(video_url,"repost");

            }


        }

}


    /**
     * Both ad objects are released with the view, before the superclass tears the view down.
     */
    @Override
    public void onDestroyView() {
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Builds a 50-dp-high banner with the id from resources, replaces any earlier child of
     * adlay_view, registers a test device and starts loading. The listener callbacks do nothing.
     */
    private void showBannerAd() {

        adView = new AdView(getActivity(), getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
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
    /**
     * Creates the interstitial and loads it with video caching. When the user dismisses it, a new
     * ad is loaded for the next download and the pending download continues through fireDownload.
     */
    private void showFullAd() {
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.ad_id_intestila));


        interstitialAd.setAdListener(new InterstitialAdListener() {


            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd( EnumSet.of( CacheFlag.VIDEO ) );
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }


        });
        interstitialAd.loadAd( EnumSet.of( CacheFlag.VIDEO ) );



    }

    /**
     * Shows the interstitial if one is loaded, and the download resumes from its dismiss callback.
     * Otherwise the download starts at once.
     */
    private void showAddview()
    {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            interstitialAd.show();

        }else {

            fireDownload();

        }


    }


    /**
     * Starts the download of video_url. On Marshmallow and later it asks for storage permission
     * and goes on in onRequestPermissionsResult. Earlier versions show a toast for a file already
     * saved or download it with the "download" tag.
     */
    private void fireDownload()
    {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_PERMISSION_DOWNLOAD);

        }else {


            if (fileExist(video_url)) {

                Toast.makeText(getActivity(), getResources().getString(R.string.media_already),
                        Toast.LENGTH_SHORT).show();
            }
            else {

                DownloadMedia(video_url,"download");
            }

        }



    }






}
