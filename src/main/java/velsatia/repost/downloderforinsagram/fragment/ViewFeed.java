/*
 * Shows one user's media as a three-column grid and lets the user preview, download, repost or
 * share each item. getUserFeedMedia fetches the first page off the main thread, and
 * getResponsejson parses it into imagePath, which the adapter reads. A scroll helper then calls
 * loadNextPage with the stored next_max_id cursor, and loadFeedAgain appends that page. Download,
 * repost and share on Android M and later go through a storage permission request, and
 * onRequestPermissionsResult picks up the URL left in video_url. DownloadMedia saves to a shared
 * folder and reports progress in a notification, and finished files are handed to share intents.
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
import android.support.v4.widget.SwipeRefreshLayout;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.activity.ActivityContainor;
import velsatia.repost.downloderforinsagram.activity.MediaContoiner;
import velsatia.repost.downloderforinsagram.activity.PreiviewActivity;
import velsatia.repost.downloderforinsagram.loginutils.DataManager;
import velsatia.repost.downloderforinsagram.utils.DetectScrollToEnd;
import velsatia.repost.downloderforinsagram.utils.FeedMediaObject;
import velsatia.repost.downloderforinsagram.utils.FileUtil;

public class ViewFeed extends Fragment {
    /**
     * Built afresh by InitlizeNotification at the start of every DownloadMedia call; the download
     * listener writes progress, completion and error into it, so the listener relies on that call
     * having run first.
     */
    NotificationCompat.Builder fastBuilder;
    NotificationManager fastnotification;
    /**
     * The list the grid shows: getResponsejson fills it, loadFeedAgain appends to it, and
     * FeedDataAdapter reads it by position.
     */
    private ArrayList<FeedMediaObject> imagePath;
    RecyclerView recyclerView;
    FeedDataAdapter adapter;
    ImageView nothing;
    /**
     * video_url carries the chosen item's media URL from the dialog click to the later step
     * (permission result, ad dismissal or direct download), so it must be set before any of those
     * run.
     */
    String thumburl, video_url, username;
    HiveProgressView userprogress;
    RelativeLayout nothingcont;
    TextView nothingtxt;

    /**
     * The three codes let onRequestPermissionsResult tell which of the download, share and repost
     * actions asked for the storage permission.
     */
    private static final int REQUEST_WRITE_PERMISSION_DOWNLOAD = 786;
    private static final int REQUEST_WRITE_PERMISSION_SHARE = 787;
    private static final int REQUEST_WRITE_PERMISSION_REPOST = 788;
    private final DataManager dataManager = DataManager.getInstance();
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private boolean isFragmentLoadedfeed = false;
    HiveProgressView loadmoreProgress;
    private GridLayoutManager gridLayoutManager;
    /**
     * next_url holds the feed's next_max_id cursor; null means no further page, and onLoadMore
     * then does nothing.
     */
    String pk, next_url;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * adlay_view hosts the banner ad that showBannerAd inserts.
     */
    RelativeLayout adlay_view, layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * The view fields are bound here, so every method that touches them relies on the view having
     * been created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.view_media_list, container, false);

        getViewId(view);

        return view;
    }

    private void getViewId(View view){
        adlay_view=view.findViewById(R.id.adview_lay);
        recyclerView = view.findViewById(R.id.gridstory);
        userprogress = view.findViewById(R.id.userprogress);
        loadmoreProgress=view.findViewById(R.id.loadmoreProgress);
        nothingtxt = view.findViewById(R.id.nothingtxt);
        nothingcont = view.findViewById(R.id.nothingcont);
        mSwipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);
        nothing = view.findViewById(R.id.nothing);
    }

    /**
     * Runs after onCreateView has bound the views: it starts the first page load, then creates and
     * loads the interstitial and the banner, which onDestroyView later destroys.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getUserFeedMedia(ActivityContainor.user_id);
        showFullAd();
        showBannerAd();

    }
    /**
     * Loads the first page for userid; the result arrives through getResponsejson, which also sets
     * up paging and pull-to-refresh.
     */
    private void getUserFeedMedia(String userid){

        userprogress.setVisibility(View.VISIBLE);
        // Each call starts a new list, so a swipe refresh replaces the items rather than
        // appending. The grid's old adapter, which reads imagePath, is told that it emptied, and
        // getResponsejson builds a new adapter for the new list.
        imagePath = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        imagePath.clear();

        // With observeOn main, these callbacks run on the UI thread and can touch views and
        // imagePath directly, once the fragment is still in its activity. A non-200 response
        // changes nothing, so userprogress stays visible and the grid stays empty; an error shows
        // the "no internet" placeholder.
        getUserFeed(userid).subscribe(new Observer<Response<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Response<String> value) {

                // The activity check matters because parsing builds a grid layout manager from
                // getActivity() and the response may arrive after the fragment has left.
                if(value.code() == 200 && getActivity() != null){
                    System.out.println("media response : "+value.body().toString());
                    getResponsejson(value.body().toString());
                }

            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    userprogress.setVisibility(View.GONE);
                    nothingcont.setVisibility(View.VISIBLE);
                    nothing.setImageResource(R.drawable.nointernet);
                    nothingtxt.setText(getResources().getString(R.string.internet));
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Fetches the page after maxId and hands a 200 body to loadFeedAgain; a non-200 reply leaves
     * loadmoreProgress as it is.
     */
    private void loadNextPage(String userid, String maxId){

        getUserFeedMax(userid, maxId).subscribe(new Observer<Response<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> value) {

                if(value.code() == 200){
                    loadFeedAgain(value.body().toString());

                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed next-page request only hides the footer spinner, and next_url keeps its
                // old value, so a later scroll to the end can ask for the same page again.
                loadmoreProgress.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers the
     * response where views may be updated.
     */
    private Observable<Response<String>> getUserFeed(String id) {
        return dataManager.getUserProfilemedia(id).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same threading as getUserFeed, for the page that follows maxid.
     */
    private Observable<Response<String>> getUserFeedMax(String userid, String maxid) {
        return dataManager.getReelUserProfileMediaMaxid(userid, maxid).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds the same path as getFilePath and DownloadMedia: the folder from the "path"
     * preferences key DEFAULT_PATH, or StorySaver under external storage when unset, plus the file
     * name taken from the URL; the three must agree for an existing download to be found.
     */
    private boolean fileExist(String url) {
        String filename = FileUtil.getFileNameByUrl(url);
        String newPath = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        String newFilepath = newPath + File.separator + filename;
        File file = new File(newFilepath);
        return file.exists();
    }

    /**
     * Returns the full path a download of url would have, for handing an already saved file
     * straight to shareFile or rePostfile.
     */
    private String getFilePath(String url) {
        String filename = FileUtil.getFileNameByUrl(url);
        String newPath = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        return newPath + File.separator + filename;
    }
    /**
     * content decides what happens after a successful download: a value containing "repost" opens
     * rePostfile, "share" opens shareFile, and anything else, such as "download", only updates the
     * notification.
     */
    private void DownloadMedia(final String url, final String content) {
        InitlizeNotification();
        // Taken now: the listener may run once this fragment has left its activity, when
        // getResources() throws.
        final Resources resources = getResources();
        FileDownloader.init(getActivity());
        String filename = FileUtil.getFileNameByUrl(url);
        String newPath = getActivity().getSharedPreferences("path", Context.MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");

        String newFilepath = newPath + File.separator + filename;

        // setPath with false treats newFilepath as the file itself rather than a folder; progress
        // callbacks then drive the notification until completed or error.
        FileDownloader.getImpl().create(url)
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
                        // The 100L makes the product a long, so large files do not overflow int:
                        // with soFarBytes 30000000 and total 60000000, 3000000000 / 60000000 gives
                        // 50.
                        int percentage = (int) ((soFarBytes * 100L) / (total));

                        fastBuilder.setContentText(percentage + " % Downloaded : Speed : " + task.getSpeed() + "kbps");
                        fastBuilder.setProgress(100, (int) ((soFarBytes * 100L) / (total)), false);
                        // task.hashCode() is the notification id, so the completed and error
                        // updates for this task replace its progress notification instead of
                        // adding new ones.
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {

                        fastBuilder.setContentTitle(resources.getString(R.string.download));
                        fastBuilder.setContentText(resources.getString(R.string.click_view));
                        fastBuilder.setProgress(0, 0, false);
                        fastBuilder.setSmallIcon(R.mipmap.ic_check);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        if (getActivity() != null) {

                            // The follow-up action needs a live activity for its intent, so it
                            // runs only while the fragment is attached; the notification is
                            // updated either way.
                            if (content.contains("repost")) {

                                rePostfile(task.getPath());
                            } else if (content.contains("share")) {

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
     * Parses the first page into imagePath and, when at least one item was read, installs the
     * grid, paging and refresh listeners.
     */
    public void getResponsejson(String data) {

        // The raw body is saved before parsing, so the file keeps the latest first-page response
        // even if parsing fails.
        writeToFile(data);


        try {

            JSONObject obj = new JSONObject(data);
            JSONArray arr = obj.getJSONArray("items");
            // isNull is true both for a missing key and for JSON null, so either case sets
            // next_url to null and ends paging.
            if(!obj.isNull("next_max_id")){
                next_url = obj.getString("next_max_id");
            }else
            {
                next_url = null;
            }


            for(int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject objectmedia = arr.getJSONObject(i);
                    String thumnailurl = null, videourl = null, comment_count;
                    // A missing comment_count is stored as "0" here.
                    if (objectmedia.has("comment_count")) {
                        comment_count = objectmedia.getString("comment_count");
                    } else {
                        comment_count = "0";
                    }
                    // These getString calls throw when a key is absent, which drops only this item
                    // through the inner catch.
                    String height = objectmedia.getString("original_height");
                    String width = objectmedia.getString("original_width");
                    String meditype = objectmedia.getString("media_type");
                    String hasliked = objectmedia.getString("has_liked");
                    String likescount = objectmedia.getString("like_count");
                    String createdtime = objectmedia.getString("device_timestamp");


                    JSONObject user = objectmedia.getJSONObject("user");
                    String user_fullname = user.getString("full_name");
                    String username = user.getString("username");
                    String userid = user.getString("pk");
                    String media_id = objectmedia.getString("id");
                    String userpic = user.getString("profile_pic_url");
                    String caption_text;
                    if (!objectmedia.isNull("caption")) {
                        JSONObject capobj = objectmedia.getJSONObject("caption");
                        caption_text = capobj.getString("text");
                    } else {
                        caption_text = "";
                    }
                    JSONObject imgv, vobj, ob;
                    JSONArray candidates, video_versions;
                    String type;
                    // A media_type containing "2" is read as video, with the first video version
                    // and the first thumbnail candidate; any other value goes the image path.
                    if (meditype.contains("2")) {
                        type = "video";
                        imgv = objectmedia.getJSONObject("image_versions2");
                        video_versions = objectmedia.getJSONArray("video_versions");
                        vobj = video_versions.getJSONObject(0);
                        videourl = vobj.getString("url");
                        vobj.getString("height");
                        vobj.getString("width");
                        candidates = imgv.getJSONArray("candidates");
                        ob = candidates.getJSONObject(0);
                        thumnailurl = ob.getString("url");

                    } else {
                        type = "image";
                        imgv = objectmedia.getJSONObject("image_versions2");
                        candidates = imgv.getJSONArray("candidates");
                        // Picks the candidate whose height and width strings contain the original
                        // size strings; the loop does not stop at a match, so the last matching
                        // candidate wins. With original 1080x1350 and candidates 1080x1350 and
                        // 640x800, the first is chosen.
                        for (int j = 0; j < candidates.length(); j++) {
                            ob = candidates.getJSONObject(j);
                            String mheight = ob.getString("height");
                            String mwidth = ob.getString("width");

                            if (mheight.contains(height) && mwidth.contains(width)) {
                                thumnailurl = ob.getString("url");
                                ob.getString("height");
                                ob.getString("width");
                            }


                        }
                        // No match found, so the first candidate's URL is used.
                        if (thumnailurl == null) {
                            ob = candidates.getJSONObject(0);
                            thumnailurl = ob.getString("url");
                        }


                    }

                    // The item's original height and width are stored whichever candidate was
                    // chosen.
                    FeedMediaObject beanObj = new FeedMediaObject(comment_count, likescount, thumnailurl, type, username, userpic, user_fullname, userid, media_id, caption_text, createdtime, hasliked, videourl, null, height, width);


                    imagePath.add(beanObj);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // An empty result changes nothing here: userprogress stays visible and no adapter, scroll
        // or refresh listener is installed.
        if(imagePath.size()>0){
            userprogress.setVisibility(View.GONE);
            adapter = new FeedDataAdapter();
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            gridLayoutManager.setSmoothScrollbarEnabled(true);

            recyclerView.setLayoutManager(gridLayoutManager);
            // The scroll helper calls onLoadMore near the end of the grid; the request starts only
            // while a cursor is known, and it shows the footer spinner that loadNextPage's
            // callbacks hide.
            recyclerView.addOnScrollListener(new DetectScrollToEnd(gridLayoutManager, 5) {
                @Override
                protected void onLoadMore() {


                    if (next_url !=null)
                    {
                        loadmoreProgress.setVisibility(View.VISIBLE);
                        loadNextPage(ActivityContainor.user_id, next_url);
                    }
                }
            });

            // The spinner is stopped at once and getUserFeedMedia starts over, showing
            // userprogress instead while the first page loads again.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (mSwipeRefreshLayout != null) {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    }
                    getUserFeedMedia(ActivityContainor.user_id);
                }
            });
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Reads imagePath by position on every call, so it reflects whatever the fragment holds at
     * that moment; getItemCount is imagePath's size.
     */
    private class FeedDataAdapter extends RecyclerView.Adapter<FeedDataAdapter.ViewHolder> {




        @Override
        public FeedDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mediai_items,
                    parent, false);


            FeedDataAdapter.ViewHolder vh = new FeedDataAdapter.ViewHolder(v);
            return vh;

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View layout;
            ImageView icon, select, play;

            public ViewHolder(View v) {
                super(v);
                layout = v;
                play = v.findViewById(R.id.typeimage);
                select = v.findViewById(R.id.iv_grid_select);
                icon = v.findViewById(R.id.imageView);
            }
        }


        @Override
        public void onBindViewHolder(FeedDataAdapter.ViewHolder holder,
                                     final int position) {

            // The play badge is shown only for items typed "video"; each branch sets visibility so
            // a recycled holder keeps no state from its last item.
            if (imagePath.get(position).getType().equalsIgnoreCase("video")) {
                holder.play.setVisibility(View.VISIBLE);
            } else {
                holder.play.setVisibility(View.GONE);
            }

            final boolean isSelected = imagePath.get(position).isSelect();
            if (isSelected) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }


            // Picasso loads the thumbnail URL into the recycled image view.
            Picasso.with(getActivity()).load(imagePath.get(position).getImageUrl()).into(holder.icon);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The order of these labels fixes the which values the switch below handles: 0
                    // preview, 1 download, 2 repost, 3 share.
                    final CharSequence[] options = new CharSequence[]{
                            getResources().getString(R.string.preview),
                            getResources().getString(R.string.downloads),
                            getResources().getString(R.string.repost),
                            getResources().getString(R.string.share)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            // Cases 1 to 3 first store the item's media URL in video_url, the
                            // video URL for videos and the image URL otherwise, because the later
                            // step reads it from that field.
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(getActivity(), PreiviewActivity.class);
                                    intent.putExtra("username", imagePath.get(position).getFull_name());
                                    intent.putExtra("userpic", imagePath.get(position).getProfile_picture());
                                    if (imagePath.get(position).getType().contains("video")) {
                                        intent.putExtra("video_url", imagePath.get(position).getVideoUrl());
                                    } else {
                                        // Images get a fixed placeholder string instead of a video
                                        // URL, which PreiviewActivity receives under the same key.
                                        intent.putExtra("video_url", "opps");
                                    }

                                    intent.putExtra("image_url", imagePath.get(position).getImageUrl());
                                    intent.putExtra("createdtime", imagePath.get(position).getCreated_time());
                                    startActivity(intent);

                                    break;
                                case 1:
                                    if (imagePath.get(position).getType().contains("video")) {
                                        video_url = imagePath.get(position).getVideoUrl();
                                    } else {
                                        video_url = imagePath.get(position).getImageUrl();
                                    }
                                    // Download passes through showAddview, which may show the
                                    // interstitial first; the download itself starts in
                                    // fireDownload.
                                    showAddview();

                                    break;
                                case 2:
                                    if (imagePath.get(position).getType().contains("video")) {
                                        video_url = imagePath.get(position).getVideoUrl();
                                    } else {
                                        video_url = imagePath.get(position).getImageUrl();
                                    }
                                    // On M and later the repost continues in
                                    // onRequestPermissionsResult with
                                    // REQUEST_WRITE_PERMISSION_REPOST; below M a file already
                                    // saved is reposted at once, else it is downloaded with
                                    // "repost" so completed opens rePostfile.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_REPOST);
                                    } else {
                                        if (fileExist(video_url)) {

                                            rePostfile(getFilePath(video_url));

                                        } else {
                                            DownloadMedia(video_url, "repost");
                                        }
                                    }

                                    break;
                                case 3:
                                    if (imagePath.get(position).getType().contains("video")) {
                                        video_url = imagePath.get(position).getVideoUrl();
                                    } else {
                                        video_url = imagePath.get(position).getImageUrl();
                                    }
                                    // Same flow as repost, with the share request code and the
                                    // "share" content tag.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_SHARE);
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

            return imagePath.size();
        }
    }

    private void rePostfile(String playPath) {


        String contenttype;
        Uri videoURI;
        if (playPath.contains(".mp4")) {
            contenttype = "video/*";
        } else {
            contenttype = "image/*";
        }

        // From Android N the file is exposed through FileProvider, whose authority here is the
        // package name plus ".provider" and must match a provider the app declares; older versions
        // pass a file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            videoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(playPath));
        } else {
            videoURI = Uri.fromFile(new File(playPath));
        }


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contenttype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_via));
        // setPackage limits the send intent to that one app, so no chooser is shown; without a
        // matching activity, startActivity throws ActivityNotFoundException.
        shareIntent.setPackage("com.instagram.android");
        startActivity(shareIntent);
    }


    /**
     * Same type and Uri choice as rePostfile, but lets the user pick any receiving app.
     */
    private void shareFile(String playPath) {

        String contenttype;
        Uri videoURI;
        if (playPath.contains(".mp4")) {
            contenttype = "video/*";
        } else {
            contenttype = "image/*";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            videoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(playPath));
        } else {
            videoURI = Uri.fromFile(new File(playPath));


        }
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(contenttype);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, videoURI);
        // The chooser's title is the file path.
        startActivity(Intent.createChooser(sharingIntent, playPath));
    }
    /**
     * Prepares the shared fastnotification and fastBuilder used by the download listener; tapping
     * the notification opens MediaContoiner through a back stack and removes the notification.
     */
    private void InitlizeNotification() {


        Intent showIntent = new Intent(getActivity(), MediaContoiner.class);
        showIntent.putExtra("NOTIFICATION", 100);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent.getActivity(getActivity(), 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        fastnotification = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Android O, where a builder's channel id must name
        // a created channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            fastnotification.createNotificationChannel(mChannel);
        }
        fastBuilder = new NotificationCompat.Builder(getActivity(), channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addNextIntent(showIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        fastBuilder.setContentIntent(resultPendingIntent);
        fastBuilder.setAutoCancel(true);


    }

    /**
     * Runs for requests from fireDownload, case 2 and case 3, and uses video_url as left there; a
     * denied or empty result matches no branch, so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_WRITE_PERMISSION_DOWNLOAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fileExist(video_url)) {
                Toast.makeText(getActivity(), "Media already present.", Toast.LENGTH_SHORT).show();

            } else {
                DownloadMedia(video_url, "download");
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION_SHARE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fileExist(video_url)) {
                shareFile(getFilePath(video_url));

            } else {
                DownloadMedia(video_url, "share");
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION_REPOST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fileExist(video_url)) {
                rePostfile(getFilePath(video_url));
            } else {
                DownloadMedia(video_url, "repost");
            }
        }
    }
    /**
     * Writes data into Yourfiles/conetxt2.txt under the app's private files folder, creating the
     * folder when missing.
     */
    public void writeToFile(String data) {

        File path = new File(getActivity().getFilesDir(), "Yourfiles");
        if (!path.exists())
            path.mkdirs();
        File file = new File(path, "conetxt2.txt");

        try {
            // createNewFile does nothing when the file exists, and FileOutputStream without append
            // truncates it, so each call replaces the previous content; an IOException is only
            // logged.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(data);

            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }

    /**
     * Parses a later page and appends its items to imagePath, then refreshes the grid.
     */
    private void loadFeedAgain(String data) {
        String mainheight = null;
        String mainwidth = null;
        try {

            JSONObject obj = new JSONObject(data);
            JSONArray arr = obj.getJSONArray("items");
            if (!obj.isNull("next_max_id")){
                next_url = obj.getString("next_max_id");
            }
            else
            {
                next_url=null;
            }


            // As in getResponsejson, a JSONException in one item skips only that item, and the
            // rest of this page is still read.
            for(int i = 0; i < arr.length(); i++){
                try {
                    JSONObject objectmedia = arr.getJSONObject(i);
                    // Items without a "user" object are skipped without an error.
                    if(objectmedia.has("user")) {
                        String thumnailurl=null, videourl=null, comment_count=null;
                        // Unlike the first page, a missing comment_count stays null here.
                        if (objectmedia.has("comment_count")){
                            comment_count = objectmedia.getString("comment_count");
                        }
                        String height = objectmedia.getString("original_height");
                        String width = objectmedia.getString("original_width");
                        // The item's own size, unless a candidate below matches it.
                        mainheight = height;
                        mainwidth = width;
                        String meditype = objectmedia.getString("media_type");
                        String hasliked =objectmedia.getString("has_liked");
                        String likescount = objectmedia.getString("like_count");
                        String createdtime;
                        if (objectmedia.has("device_timestamp")) {
                            createdtime = objectmedia.getString("device_timestamp");
                        }else
                        {
                            // A fixed string stands in when device_timestamp is missing.
                            createdtime = "1532022997384";
                        }

                        JSONObject user = objectmedia.getJSONObject("user");
                        String user_fullname = user.getString("full_name");
                        String username = user.getString("username");
                        String userid = user.getString("pk");
                        String meadiId = objectmedia.getString("id");
                        String userpic = user.getString("profile_pic_url");
                        String caption_text;
                        if(!objectmedia.isNull("caption")){
                            JSONObject capobj = objectmedia.getJSONObject("caption");
                            caption_text =  capobj.getString("text");
                        }else
                        {
                            caption_text = "";
                        }
                        JSONObject imgv, vobj, ob;
                        JSONArray candidates, video_versions;
                        String type;
                        if (meditype.contains("2")) {
                            type = "video";
                            imgv = objectmedia.getJSONObject("image_versions2");
                            video_versions = objectmedia.getJSONArray("video_versions");
                            vobj = video_versions.getJSONObject(0);

                            videourl = vobj.getString("url");

                            candidates = imgv.getJSONArray("candidates");
                            ob = candidates.getJSONObject(0);
                            thumnailurl = ob.getString("url");

                        }else
                        {
                            type = "image";
                            imgv = objectmedia.getJSONObject("image_versions2");
                            candidates = imgv.getJSONArray("candidates");
                            for (int j = 0; j < candidates.length(); j++) {
                                ob = candidates.getJSONObject(j);
                                String mheight = ob.getString("height");
                                String mwidth = ob.getString("width");
                                // As on the first page, the last candidate whose size strings
                                // contain the originals wins, and here its own height and width
                                // are also stored.
                                if(mheight.contains(height) && mwidth.contains(width)){
                                    thumnailurl = ob.getString("url");
                                    mainheight =  ob.getString("height");
                                    mainwidth =  ob.getString("width");
                                }


                            }
                            if (thumnailurl==null) {
                                ob = candidates.getJSONObject(0);
                                thumnailurl = ob.getString("url");
                            }


                        }

                        FeedMediaObject beanObj = new FeedMediaObject(comment_count, likescount, thumnailurl, type, username, userpic,user_fullname, userid, meadiId, caption_text, createdtime, hasliked,videourl,  null, mainheight, mainwidth);


                        imagePath.add(beanObj);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The new items are shown, and the footer spinner hidden, only when an adapter exists and
        // the grid is visible; otherwise they wait in imagePath until the next notify.
        if(adapter != null) {
            if (recyclerView.getVisibility()==View.VISIBLE){
                adapter.notifyDataSetChanged();
                loadmoreProgress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Destroys the ads created in onActivityCreated, so both showFullAd and showBannerAd must have
     * run before the view goes away.
     */
    @Override
    public void onDestroyView() {
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroyView();
    }

    /**
     * Creates a 50dp banner with the id from resources; removeAllViews first keeps only one banner
     * in the container.
     */
    private void showBannerAd(){
        adView =new AdView(getActivity(), getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
        adlay_view.removeAllViews();
        adlay_view.addView(adView);

        AdSettings.addTestDevice("TEST_DEVICE_HASH");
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
     * Creates the interstitial and starts loading it with video caching, so showAddview can show
     * it once it is loaded.
     */
    private void showFullAd(){

        interstitialAd=new InterstitialAd(getActivity(), getResources().getString(R.string.ad_id_intestila));

        interstitialAd.setAdListener(new InterstitialAdListener() {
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

            // After the user closes the ad, a new one is loaded for next time and the pending
            // download continues with the URL in video_url.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
                fireDownload();
            }
        });

        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

    }

    /**
     * Shows the interstitial when one is loaded; otherwise the download starts at once, so a
     * missing or failed ad never blocks it.
     */
    private void showAddview(){
        if(interstitialAd != null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }else
        {
            fireDownload();
        }

    }

    /**
     * On M and later asks for storage permission and continues in onRequestPermissionsResult;
     * below M it only toasts when the file is already at getFilePath's location, else downloads
     * with content "download".
     */
    private void fireDownload(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_DOWNLOAD);
        } else {
            if (fileExist(video_url)) {
                Toast.makeText(getActivity(), "Media already downloaded", Toast.LENGTH_SHORT).show();

            } else {
                DownloadMedia(video_url, "download");
            }
        }
    }

}
