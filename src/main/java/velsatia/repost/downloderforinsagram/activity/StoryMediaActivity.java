/*
 * Shows the logged-in user's story tray as a horizontal row and their feed timeline as a
 * three-column grid. Both come through DataManager, with RxJava running the request on the io
 * scheduler and delivering results on the main thread. Feed pages arrive as raw JSON and are
 * parsed into FeedMediaObject items in the shared imagePath list; scrolling near the end fetches
 * the next page using next_url. Tapping a grid item offers preview, download, repost or share. The
 * chosen URL is held in video_url until the storage permission result arrives, and then an
 * existing saved file is reused or FileDownloader fetches it with a progress notification. Banner
 * and interstitial ads load at start, and a download picked from the menu waits for the
 * interstitial to close when one is loaded.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comix.overwatch.HiveProgressView;
import com.droidbyme.dialoglib.DroidDialog;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.loginutils.Application;
import velsatia.repost.downloderforinsagram.loginutils.CookieManager;
import velsatia.repost.downloderforinsagram.loginutils.DataManager;
import velsatia.repost.downloderforinsagram.response.utils.Headers;
import velsatia.repost.downloderforinsagram.response.utils.ReelsTrayResponse;
import velsatia.repost.downloderforinsagram.response.utils.UserInfoResponse;
import velsatia.repost.downloderforinsagram.utils.Blur;
import velsatia.repost.downloderforinsagram.utils.DetectScrollToEnd;
import velsatia.repost.downloderforinsagram.utils.FeedMediaObject;
import velsatia.repost.downloderforinsagram.utils.FileUtil;
import velsatia.repost.downloderforinsagram.utils.PointerPopupWindow;

public class StoryMediaActivity extends AppCompatActivity {

    /**
     * Request codes for the storage permission, one per grid action. onRequestPermissionsResult
     * uses them to decide whether a granted permission continues a download, a share or a repost.
     */
    private static final int REQUEST_WRITE_PERMISSION_DOWNLOAD = 786;
    private static final int REQUEST_WRITE_PERMISSION_SHARE = 787;
    private static final int REQUEST_WRITE_PERMISSION_REPOST = 788;
    RecyclerView listview;
    HiveProgressView loadmoreProgress;
    RecyclerView searchlist;
    AppCompatButton media;
    ImageView backb;
    CircleImageView profile;
    Typeface fontstyle;
    Typeface fontstylenorml;
    TextView nothingtxt;
    ImageView nothing;
    private AdView adView;
    RelativeLayout adlay_view;
    AppCompatTextView storytxt;
    RelativeLayout layout;
    private GridLayoutManager gridLayoutManager;
    /**
     * Created again by InitlizeNotification on every download. Download listeners read these
     * fields when they fire, so they always post through whichever builder the latest download
     * created.
     */
    NotificationCompat.Builder fastBuilder;
    NotificationManager fastnotification;
    private InterstitialAd interstitialAd;
    /**
     * URL of the media last picked in the grid menu: the video URL for videos and the image URL
     * otherwise. It carries the choice across the asynchronous permission request and the
     * interstitial dismissal, and each new pick overwrites it.
     */
    String video_url;
    SharedPreferences sharedprefs;

    /**
     * Filled together with username by loadUserInfo once a 200 response with status "ok" arrives.
     * Until then both are null, and the long-press popup shows them as they are.
     */
    String profileimage;

    TextView tooltext;
    private Toolbar mToolbar;
    FeedDataAdapter adapter;
    CircleImageView downloadnew;
    CircleImageView searchnew;
    /**
     * Singleton shared with the rest of the app. The Cookie header set on it here applies to the
     * tray, user-info and feed requests made through it.
     */
    private final DataManager dataManager = DataManager.getInstance();
    HiveProgressView storyprogress;
    HiveProgressView userprogress;
    /**
     * Max id of the next feed page, taken from next_max_id. It is null when the last parsed page
     * had none, and that stops onLoadMore from requesting more.
     */
    String next_url = null;
    /**
     * Backing list of FeedDataAdapter. The adapter reads this field directly, so items that
     * loadFeedAgain appends show up after notifyDataSetChanged. getFeedUsernew replaces it with a
     * new list.
     */
    private ArrayList<FeedMediaObject> imagePath;
    String username;
    StoryAdapter adapterstory;
    RelativeLayout stview;
    RelativeLayout nothingcont;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storymedialist);
        // The fonts must load before getVisibleViewObject, which applies them to the toolbar text.
        initlizeObjectVariable();
        getVisibleViewObject();
        // getTray also starts the user-info and first feed requests. showFullAd must run here
        // because onDestroy destroys interstitialAd and adView without a null check.
        getTray();
        showFullAd();
        showBannerAd();
    }

    private void initlizeObjectVariable() {
        fontstyle = Typeface.createFromAsset(getAssets(), "fonts/appbold.ttf");
        fontstylenorml = Typeface.createFromAsset(getAssets(), "fonts/appregular.ttf");
        // Takes the stored session cookie from the app's CookieManager and puts it in the request
        // headers, so the API calls below are made as the logged-in user.
        dataManager.setHeaders(Headers.Client.add(false, "Cookie", Application.getInstance().getCookieManager().getCookie()));


    }

    private void getVisibleViewObject() {
        nothingcont=(RelativeLayout)findViewById(R.id.nothingcont);
        nothingtxt = findViewById(R.id.nothingtxt);
        media = findViewById(R.id.media);
        nothing = findViewById(R.id.nothing);
        storytxt = findViewById(R.id.storytxt);
        storytxt.setTypeface(fontstyle);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // The profile avatar, title, back, search and download controls are all looked up inside
        // the toolbar rather than the whole layout.
        profile = (CircleImageView) mToolbar.findViewById(R.id.profile);
        listview = findViewById(R.id.stgrid);
        searchlist = findViewById(R.id.searchlist);
        storyprogress = findViewById(R.id.storyprogress);
        loadmoreProgress = findViewById(R.id.loadmoreProgress);
        userprogress = findViewById(R.id.userprogress);
        tooltext = mToolbar.findViewById(R.id.tooltext);
        tooltext.setText("Stories & Feed");
        tooltext.setTypeface(fontstyle);
        backb = mToolbar.findViewById(R.id.backb);
        searchnew = mToolbar.findViewById(R.id.search);
        backb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadnew = (CircleImageView) mToolbar.findViewById(R.id.download);

        // A tap opens the settings screen. A long press shows the account popup with the logout
        // button.
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryMediaActivity.this, SettingsPrefActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        profile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the current field values, which are still null if loadUserInfo has not
                // finished.
                showLogut(v, profileimage, username);
                return true;
            }
        });
        searchnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIntent();
            }
        });
        downloadnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StoryMediaActivity.this, MediaContoiner.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });
        // View.setElevation exists only from API 21, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }

    }

    /**
     * Re-applies the cookie header, then starts three independent requests: user info, the story
     * tray and the first feed page. None waits for another, and their callbacks can arrive on the
     * main thread in any order.
     */
    private void getTray() {
        dataManager.setHeaders(Headers.Client.add(false, "Cookie", Application.getInstance().getCookieManager().getCookie()));
        loadUserInfo();
        storyprogress.setVisibility(View.VISIBLE);
        getReelsTrayObservable().subscribe(new Observer<Response<ReelsTrayResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<ReelsTrayResponse> reelsTrayResponseResponse) {
                // Only HTTP 200 builds the tray row. Any other code shows the user-name-change
                // toast, and listview gets no adapter.
                if (reelsTrayResponseResponse.code() == 200) {
                    final List<ReelsTrayResponse.Tray> tray = reelsTrayResponseResponse.body().getTray();
                    LinearLayoutManager horizontalLayoutManagaer
                            = new LinearLayoutManager(StoryMediaActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    // The tray scrolls horizontally, one avatar per user with a story.
                    listview.setLayoutManager(horizontalLayoutManagaer);// set LayoutManager to RecyclerView
                    adapterstory = new StoryAdapter(tray);
                    listview.setAdapter(adapterstory);
                } else {
                    Toast.makeText(StoryMediaActivity.this, getResources().getString(R.string.user_name_change), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onError(Throwable e) {
                // The spinner is hidden on error or completion but not in onNext. A 200 response
                // is followed by onComplete, which hides it.
                storyprogress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete() {
                storyprogress.setVisibility(View.INVISIBLE);

            }
        });
        // The feed request starts right after the tray subscription, without waiting for the tray
        // result.
        getFeedUsernew();
    }


    /**
     * Reads the numeric user id from the ds_user_id cookie and requests that user's profile. For
     * example, a cookie "a=1; ds_user_id=4242; b=2" yields id "4242". If the cookie has no such
     * entry, find() fails and group(1) throws IllegalStateException. The outer catch swallows it,
     * so no request is made and username and profileimage stay null.
     */
    public void loadUserInfo() {
        try {
            Pattern p = Pattern.compile("ds_user_id=(\\d+)");
            Matcher m = p.matcher(Application.getInstance().getCookieManager().getCookie());
            m.find();
            String id = m.group(1);

            getUserInfoObservable(id).subscribe(new Observer<Response<UserInfoResponse>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Log.d("loadUserInfo", "onSubscribe");
                }

                @Override
                public void onNext(Response<UserInfoResponse> userInfoResponseResponse) {
                    Log.d("onNext", Integer.toString(userInfoResponseResponse.code()));
                    // The fields are updated only when both the HTTP code is 200 and the body
                    // status is "ok". Any other response leaves the previous values.
                    if (userInfoResponseResponse.code() == 200) {
                        if (userInfoResponseResponse.body().getStatus().equals("ok")) {
                            UserInfoResponse.User user = userInfoResponseResponse.body().getUser();
                            username = user.getUsername();
                            profileimage = user.getProfilePicUrl();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.d("loadUserInfo", "onError:");
                }

                @Override
                public void onComplete() {
                    Log.e("loadUserInfo", "onComplete: All Done!");
                }
            });
        } catch (Exception ex) {

        }
    }


    /**
     * subscribeOn moves the network call off the main thread. observeOn delivers results on the
     * main thread, so the observers can touch views directly.
     */
    private Observable<Response<ReelsTrayResponse>> getReelsTrayObservable() {
        return dataManager.getReelsTray()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    private Observable<Response<UserInfoResponse>> getUserInfoObservable(String id) {
        return dataManager.getUserInfo(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds the account popup anchored to the tapped view. It shows the blurred-then-sharp avatar
     * and the name passed in. Its logout button clears the session cookie, opens LoginActivity and
     * finishes this screen. The local profile view shadows the field of the same name.
     */
    private void showLogut(View v, final String url, String username) {
        View child = getLayoutInflater().inflate(R.layout.customview, null);
        CircleImageView profile = child.findViewById(R.id.profile);
        TextView text = child.findViewById(R.id.username);
        TextView view1 = child.findViewById(R.id.title);
        TextView mess = child.findViewById(R.id.mess);
        text.setTypeface(fontstyle);
        mess.setTypeface(fontstyle);
        text.setTypeface(fontstyle);
        AppCompatButton logout = child.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove current cookie of user
                CookieManager mCookieManager = Application.getInstance().getCookieManager();
                // Removes the stored session cookie through the app's CookieManager, so the
                // headers taken from it afterwards carry no session.
                mCookieManager.clearCookie();

                // Go to the login page
                Intent intent = new Intent(StoryMediaActivity.this, LoginActivity.class);
                startActivity(intent);

                // Finishing here takes this screen off the back stack, so back from the login
                // screen does not return to it.
                finish();
            }
        });
        text.setText(username);
        // Two-step load. Picasso first decodes the image at 20x20 and blurs it as a quick
        // placeholder. On success it loads the same URL again at full size into the same view,
        // which replaces the blurred one.
        Picasso.with(this)
                .load(url)
                .resize(20, 20)
                .transform(blurTransformation)
                .placeholder(R.drawable.userimage)
                .into(profile, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(StoryMediaActivity.this).load(url).placeholder(R.drawable.userimage).into(profile);
                    }

                    @Override
                    public void onError() {

                    }
                });
        PointerPopupWindow p = new PointerPopupWindow(this,
                getResources().getDimensionPixelSize(R.dimen.popup_width));
        p.setContentView(child);
        p.setPointerImageRes(R.drawable.ic_popup_pointer);
        p.setMarginScreen(20);
        p.showAsPointer(v);
    }

    /**
     * Picasso transformation that returns a blurred copy of the decoded bitmap using Blur.fastblur
     * with radius 10. Because a new bitmap is returned, Picasso's contract requires recycling the
     * source, which the code does. The key "blur()" keeps blurred results cached apart from the
     * plain loads of the same URL.
     */
    Transformation blurTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(StoryMediaActivity.this, source, 10);
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            return "blur()";
        }
    };


    /**
     * Starts a fresh first-page feed load. It gives imagePath a new empty list and drops the old
     * adapter, so getResponsejson builds a new grid adapter from scratch.
     */
    private void getFeedUsernew() {
        userprogress.setVisibility(View.VISIBLE);
        imagePath = new ArrayList<>();
        if (adapter != null) {
            adapter = null;
        }
        imagePath.clear();
        getFeedTimeline().subscribe(new Observer<Response>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response value) {
                // Only HTTP 200 with a non-empty body is parsed. Other codes do nothing here, and
                // userprogress stays visible.
                if (value.code() == 200) {
                    System.out.println(" response data if: " + value.body().toString());
                    if (value.body().toString() != null && !value.body().toString().isEmpty()) {
                        getResponsejson(value.body().toString());
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // A failed request, for example with no network, hides the spinner and shows the
                // empty-state container with the internet message.
                userprogress.setVisibility(View.GONE);
                nothingcont.setVisibility(View.VISIBLE);
                nothingtxt.setText(getResources().getString(R.string.internet));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns the feed page body as a raw String, which is parsed by hand with org.json rather
     * than mapped to a response class.
     */
    private Observable<Response<String>> getFeedTimeline() {
        return dataManager.getFeedResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same request as getFeedTimeline, but for the page after maxId, the next_max_id of the
     * previous page.
     */
    private Observable<Response<String>> getFeedTimelineMore(String maxId) {
        return dataManager.getFeedResponseMOre(maxId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }


    /**
     * Parses the first feed page into imagePath, then sets up the grid. next_url is updated first.
     * Each element of feed_items is parsed in its own try, so a JSONException skips only that
     * item; items without a media_or_ad object, original size, media type, like fields,
     * device_timestamp or user object fail this way. The grid, its adapter and the load-more
     * listener are created only if at least one item was parsed.
     */
    public void getResponsejson(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            JSONArray arr = obj.getJSONArray("feed_items");
            // isNull is true both for a missing key and for an explicit JSON null, and either ends
            // paging.
            if (!obj.isNull("next_max_id")) {
                next_url = obj.getString("next_max_id");
            } else {
                next_url = null;
            }
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject objectmedia = arr.getJSONObject(i);
                    JSONObject media_or_ad = objectmedia.getJSONObject("media_or_ad");
                    String thumnailurl = null;
                    String videourl = null;
                    String comment_count;
                    String type;
                    // A missing comment_count becomes "0" on the first page. loadFeedAgain leaves
                    // it null instead.
                    if (media_or_ad.has("comment_count")) {
                        comment_count = media_or_ad.getString("comment_count");
                    } else {
                        comment_count = "0";
                    }
                    String height;
                    // getString coerces numbers to text, so an original_height of 1080 becomes
                    // "1080". The candidate comparison below relies on these being strings.
                    height = media_or_ad.getString("original_height");
                    String width;
                    width = media_or_ad.getString("original_width");
                    String meditype;
                    meditype = media_or_ad.getString("media_type");
                    String hasliked;
                    hasliked = media_or_ad.getString("has_liked");
                    String likescount;
                    likescount = media_or_ad.getString("like_count");
                    String createdtime;
                    // device_timestamp is required on the first page. An item without it throws
                    // and is skipped, whereas loadFeedAgain substitutes a fixed value.
                    createdtime = media_or_ad.getString("device_timestamp");

                    JSONObject user;
                    user = media_or_ad.getJSONObject("user");
                    String user_fullname;
                    user_fullname = user.getString("full_name");
                    String username;
                    username = user.getString("username");
                    String userid;
                    userid = user.getString("pk");


                    String media_id;
                    String userpic;
                    String caption_text = "";
                    JSONObject capobj;
                    media_id = media_or_ad.getString("id");
                    userpic = user.getString("profile_pic_url");
                    // A missing or null caption leaves caption_text as the empty string.
                    if (!media_or_ad.isNull("caption")) {
                        capobj = media_or_ad.getJSONObject("caption");
                        caption_text = capobj.getString("text");
                    }


                    // Any media_type whose text contains "2" is treated as video, for example "2".
                    // Every other type, for example "1", takes the image branch.
                    if (meditype.contains("2")) {

                        type = "video";
                        JSONObject imgv;
                        imgv = media_or_ad.getJSONObject("image_versions2");
                        JSONArray video_versions;
                        video_versions = media_or_ad.getJSONArray("video_versions");
                        JSONObject vobj;
                        // The first entry of video_versions supplies the video URL. For videos the
                        // thumbnail is always the first image candidate, with no size matching.
                        vobj = video_versions.getJSONObject(0);
                        videourl = vobj.getString("url");
                        String vheight = "", vwidth = "";
                        vheight = vobj.getString("height");
                        vwidth = vobj.getString("width");
                        JSONArray candidates;
                        candidates = imgv.getJSONArray("candidates");

                        JSONObject ob;
                        ob = candidates.getJSONObject(0);
                        thumnailurl = ob.getString("url");


                    } else {
                        type = "image";

                        JSONObject imgv;
                        imgv = media_or_ad.getJSONObject("image_versions2");

                        JSONArray candidates;
                        candidates = imgv.getJSONArray("candidates");

                        JSONObject ob;

                        // Pick the candidate matching the original size
                        for (int j = 0; j < candidates.length(); j++) {
                            ob = candidates.getJSONObject(j);


                            String mheight, mwidth;
                            mheight = ob.getString("height");
                            mwidth = ob.getString("width");


                            // Substring test on the text values, not numeric equality. For
                            // example, an original of 1080x1350 matches a candidate "1080"/"1350"
                            // and not "640"/"800". The loop does not break, so if several
                            // candidates match, the last one wins.
                            if (mheight.contains(height) && mwidth.contains(width)) {
                                thumnailurl = ob.getString("url");
                                mheight = ob.getString("height");
                                mwidth = ob.getString("width");

                            }

                        }
                        // When no candidate matched the original size, the first candidate's URL
                        // is used, so images always get a thumbnail when the candidates array is
                        // not empty.
                        if (thumnailurl == null) {
                            ob = candidates.getJSONObject(0);
                            thumnailurl = ob.getString("url");
                        }


                    }
                    // The first page passes the item's original height and width, and null for the
                    // argument before them.
                    FeedMediaObject beanObj = new FeedMediaObject(comment_count, likescount, thumnailurl, type, username, userpic, user_fullname, userid, media_id, caption_text, createdtime, hasliked, videourl, null, height, width);
                    imagePath.add(beanObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With zero parsed items nothing is shown: userprogress stays visible and the grid gets no
        // adapter.
        if (imagePath.size() > 0) {
            userprogress.setVisibility(View.GONE);
            adapter = new FeedDataAdapter();
            gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.setSmoothScrollbarEnabled(true);
            searchlist.setLayoutManager(gridLayoutManager);
            // The scroll listener is built from the grid's layout manager and 5. Its onLoadMore
            // requests the next page only while next_url is non-null, so the last page stops
            // further loads.
            searchlist.addOnScrollListener(new DetectScrollToEnd(gridLayoutManager, 5) {
                @Override
                protected void onLoadMore() {

                    if (next_url != null) {
                        loadmoreProgress.setVisibility(View.VISIBLE);
                        parsefeedAgain(next_url);

                    }

                }
            });
            searchlist.setAdapter(adapter);
        }

    }

    /**
     * Parses a later feed page and appends its items to imagePath. It differs from getResponsejson
     * in four ways: items without a user object are skipped silently, a missing comment_count
     * stays null, a missing device_timestamp gets a fixed value, and the size passed is the
     * matched candidate's. The grid is refreshed only if an adapter exists and the grid is
     * visible.
     */
    private void loadFeedAgain(String data) {
        try {
            // height, width, mainheight and mainwidth are declared outside the loop. Each item
            // assigns them before use, so no value leaks from one item to the next.
            String meadiId, hasliked, height = null, width = null, mainheight = null, mainwidth = null, mheight, mwidth;
            JSONObject obj = new JSONObject(data);
            JSONArray arr = obj.getJSONArray("feed_items");
            if (!obj.isNull("next_max_id")) {
                next_url = obj.getString("next_max_id");
            } else {
                next_url = null;
            }

            // As on the first page, a JSONException in one item skips only that item, and the rest
            // of this page is still read.
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject objectmedia = arr.getJSONObject(i);
                    JSONObject media_or_ad = objectmedia.getJSONObject("media_or_ad");
                    JSONObject user;
                    // Entries whose media_or_ad has no user are passed over with no exception and
                    // no log.
                    if (media_or_ad.has("user")) {
                        String thumnailurl = null;
                        String videourl = null;
                        String comment_count = null;
                        if (media_or_ad.has("comment_count")) {
                            comment_count = media_or_ad.getString("comment_count");
                        }
                        height = media_or_ad.getString("original_height");
                        width = media_or_ad.getString("original_width");
                        // mainheight and mainwidth start as the original size. The candidate loop
                        // replaces them only when a candidate matches.
                        mainheight = height;
                        mainwidth = width;

                        String meditype = media_or_ad.getString("media_type");
                        hasliked = media_or_ad.getString("has_liked");
                        String type;
                        String likescount = media_or_ad.getString("like_count");
                        String createdtime;
                        String user_fullname, username, userid;
                        if (media_or_ad.has("device_timestamp")) {
                            createdtime = media_or_ad.getString("device_timestamp");
                        } else {
                            createdtime = "1532022997384";
                        }
                        user = media_or_ad.getJSONObject("user");
                        user_fullname = user.getString("full_name");
                        username = user.getString("username");
                        userid = user.getString("pk");
                        String userpic;
                        String caption_text = "";
                        JSONObject capobj;
                        meadiId = media_or_ad.getString("id");
                        userpic = user.getString("profile_pic_url");
                        if (!media_or_ad.isNull("caption")) {
                            capobj = media_or_ad.getJSONObject("caption");
                            caption_text = capobj.getString("text");
                        }
                        if (meditype.contains("2")) {
                            JSONObject imgv;
                            type = "video";
                            imgv = media_or_ad.getJSONObject("image_versions2");
                            JSONArray video_versions = media_or_ad.getJSONArray("video_versions");
                            JSONObject vobj = video_versions.getJSONObject(0);
                            videourl = vobj.getString("url");
                            JSONArray candidates;
                            candidates = imgv.getJSONArray("candidates");
                            JSONObject ob;
                            ob = candidates.getJSONObject(0);
                            thumnailurl = ob.getString("url");


                        } else {
                            type = "image";
                            JSONObject imgv;
                            imgv = media_or_ad.getJSONObject("image_versions2");
                            JSONArray candidates;
                            candidates = imgv.getJSONArray("candidates");
                            JSONObject ob;

                            for (int j = 0; j < candidates.length(); j++) {
                                ob = candidates.getJSONObject(j);

                                mheight = ob.getString("height");
                                mwidth = ob.getString("width");
                                // Same substring matching as on the first page, with the last
                                // matching candidate winning.
                                if (mheight.contains(height) && mwidth.contains(width)) {
                                    thumnailurl = ob.getString("url");
                                    mainheight = ob.getString("height");
                                    mainwidth = ob.getString("width");

                                }

                            }
                            if (thumnailurl == null) {
                                ob = candidates.getJSONObject(0);
                                thumnailurl = ob.getString("url");
                            }

                        }
                        // Later pages pass mainheight and mainwidth: the matched candidate's size,
                        // else the item's original size, which the first page passes.
                        FeedMediaObject beanObj = new FeedMediaObject(comment_count, likescount, thumnailurl, type, username, userpic, user_fullname, userid, meadiId, caption_text, createdtime, hasliked, videourl, null, mainheight, mainwidth);
                        imagePath.add(beanObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner is hidden only together with the refresh. If the grid is not visible, the
        // new items are in the list but not yet shown.
        if (adapter != null) {
            if (searchlist.getVisibility() == View.VISIBLE) {
                adapter.notifyDataSetChanged();
                loadmoreProgress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fetches the page after maxId and hands a non-empty 200 body to loadFeedAgain. A non-200
     * response is only printed, so the load-more spinner stays visible. A network error hides the
     * spinner, and next_url keeps its value.
     */
    private void parsefeedAgain(String maxId) {
        getFeedTimelineMore(maxId).subscribe(new Observer<Response>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response value) {
                if (value.code() == 200) {
                    System.out.println(" response data if: " + value.body().toString());
                    if (value.body().toString() != null && !value.body().toString().isEmpty()) {
                        loadFeedAgain(value.body().toString());
                    }
                } else {
                    System.out.println(" response data else  : " + value.body().toString());
                }

            }

            @Override
            public void onError(Throwable e) {
                loadmoreProgress.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Grid adapter that reads the activity's imagePath field directly rather than a copy. Each
     * cell shows the thumbnail, a play mark for videos and a selection mark, and a tap opens the
     * action menu.
     */
    private class FeedDataAdapter extends RecyclerView.Adapter<FeedDataAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View layout;
            ImageView play, select, icon;

            public ViewHolder(View v) {
                super(v);
                layout = v;
                play = (ImageView) v.findViewById(R.id.typeimage);
                select = (ImageView) v.findViewById(R.id.iv_grid_select);
                icon = (ImageView) v.findViewById(R.id.imageView);
            }
        }

        public FeedDataAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mediai_items, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {


            // The play overlay is shown only for items whose type is "video", ignoring case.
            if (imagePath.get(position).getType().equalsIgnoreCase("video")) {
                holder.play.setVisibility(View.VISIBLE);
            } else {
                holder.play.setVisibility(View.GONE);
            }

            // The selection mark follows the item's isSelect flag. Recycled holders are reset
            // explicitly in both branches.
            boolean isSelected = imagePath.get(position).isSelect();
            if (isSelected) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            Picasso.with(StoryMediaActivity.this)
                    .load(imagePath.get(position).getImageUrl())
                    .into(holder.icon);
            // A new listener is attached on every bind, capturing this position. The menu index
            // picks the action in the order of the options array: 0 preview, 1 download, 2 repost,
            // 3 share.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence options[] = new CharSequence[]{getResources().getString(R.string.preview), getResources().getString(R.string.downloads), getResources().getString(R.string.repost), getResources().getString(R.string.share)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(StoryMediaActivity.this);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(StoryMediaActivity.this, PreiviewActivity.class);
                                    // The preview gets the full name under the "username" key. For
                                    // images it gets the literal "opps" as video_url instead of a
                                    // URL.
                                    intent.putExtra("username", imagePath.get(position).getFull_name());
                                    intent.putExtra("userpic", imagePath.get(position).getProfile_picture());
                                    if (imagePath.get(position).getType().contains("video")) {
                                        intent.putExtra("video_url", imagePath.get(position).getVideoUrl());
                                    } else {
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
                                    // Download goes through showAddview, so an interstitial may
                                    // appear first. The download itself then runs from
                                    // fireDownload using video_url.
                                    showAddview();
                                    break;
                                case 2:
                                    if (imagePath.get(position).getType().contains("video")) {
                                        video_url = imagePath.get(position).getVideoUrl();
                                    } else {
                                        video_url = imagePath.get(position).getImageUrl();
                                    }
                                    // On API 23 and later, the permission is always requested and
                                    // the work continues in onRequestPermissionsResult. If it was
                                    // already granted, the system reports it granted without
                                    // asking. Older versions act at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_REPOST);
                                    } else {
                                        // An already saved file is reposted directly. Otherwise it
                                        // is downloaded with the "repost" tag, so the download's
                                        // completion callback reposts it.
                                        if (fileExist(video_url)) {
                                            rePostfile(getFilePath(video_url));
                                        } else {
                                            System.out.println("repost fire");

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
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_SHARE);
                                    } else {
                                        // Same flow as repost, but the "share" tag makes the
                                        // completed download open the system share chooser.
                                        if (fileExist(video_url)) {
                                            shareFile(getFilePath(video_url));
                                        } else {
                                            System.out.println("share fire :");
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

    /**
     * Writes the given text to conetxt.txt in the Yourfiles folder under the public DCIM
     * directory, creating the folder first. FileOutputStream without append truncates, so each
     * call replaces the earlier content. An IOException is only logged.
     */
    public void writeToFile(String data) {
        // Directory under the public DCIM folder
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM + "/Yourfiles/");
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, "conetxt.txt");
        try {

            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            myOutWriter.close();
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }

    private void searchIntent() {
        Intent intent = new Intent(this, SearchUser.class);
        startActivity(intent);
    }

    /**
     * Adapter for the horizontal story tray over the list it was given. Each row shows the user's
     * avatar, first blurred and then sharp, and their name. A tap opens StoryGrid for that user.
     */
    public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.MyViewHolder> {
        List<ReelsTrayResponse.Tray> tray;

        public StoryAdapter(List<ReelsTrayResponse.Tray> tray) {

            this.tray = tray;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView thumbnail;
            public TextView lenghtsi;
            RelativeLayout main_container;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = (CircleImageView) view.findViewById(R.id.list_image);
                main_container = (RelativeLayout) view.findViewById(R.id.main_container);
                lenghtsi = view.findViewById(R.id.lenghtsi);
            }
        }

        //onCreateViewHolder is responsible for inflating list item
        // and return a new ViewHolder object.
        @Override
        public StoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.storyrow, parent, false);

            return new StoryAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StoryAdapter.MyViewHolder holder, final int position) {
            // Two-stage avatar load, the same as in showLogut: a blurred 20x20 placeholder first,
            // then the full image into the same view on success.
            final String userthumb = tray.get(position).getUser().getProfilePicUrl();
            Picasso.with(StoryMediaActivity.this)
                    .load(userthumb)
                    .resize(20, 20)
                    .transform(blurTransformation)
                    .placeholder(R.drawable.userimage)
                    .into(holder.thumbnail, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Picasso.with(StoryMediaActivity.this).load(userthumb).placeholder(R.drawable.userimage).into(holder.thumbnail);
                        }

                        @Override
                        public void onError() {

                        }
                    });

            // The full name is shown when it is non-empty. Otherwise the username is shown.
            if (!tray.get(position).getUser().getFullname().isEmpty()) {
                holder.lenghtsi.setText(tray.get(position).getUser().getFullname());
            } else {
                holder.lenghtsi.setText(tray.get(position).getUser().getUsername());
            }
            holder.lenghtsi.setTypeface(fontstylenorml);
            holder.main_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoryMediaActivity.this, StoryGrid.class);
                    // StoryGrid receives the user's pk, username and avatar URL as extras.
                    intent.putExtra("pk", tray.get(position).getUser().getPk());
                    intent.putExtra("username", tray.get(position).getUser().getUsername());
                    intent.putExtra("thumburl", tray.get(position).getUser().getProfilePicUrl());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        }


        @Override
        public int getItemCount() {

            return tray.size();
        }
    }

    /**
     * Checks whether the file for this URL already exists in the save directory. The directory is
     * DEFAULT_PATH from the "path" preferences, or StorySaver under the external storage root when
     * unset; for example, with root /storage/emulated/0 it is
     * /storage/emulated/0/StorySaver/<name>. The path is built the same way as in getFilePath and
     * DownloadMedia, so a true result means a previous download of this URL can be reused.
     */
    private boolean fileExist(String url) {
        String filename = FileUtil.getFileNameByUrl(url);
        String newPath = getSharedPreferences("path", MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        String newFilepath = newPath + File.separator + filename;
        File file = new File(newFilepath);
        return file.exists();
    }

    /**
     * Builds the target path from DEFAULT_PATH in the "path" preferences, with the same
     * StorySaver default. This is the same directory DownloadMedia writes to.
     */
    private String getFilePath(String url) {
        String filename = FileUtil.getFileNameByUrl(url);
        String newPath = getSharedPreferences("path", MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        return newPath + File.separator + filename;
    }


    /**
     * Downloads the URL into the save directory with FileDownloader and shows its progress in a
     * notification. The content tag picks the follow-up when the download completes: "repost"
     * hands the file to rePostfile, "share" to shareFile, and "download" ends with the completion
     * notice.
     */
    private void DownloadMedia(String url, final String content) {
        System.out.println(" content vale Starting : " + content);
        // The notification must be set up before the task starts, because the progress, completed
        // and error callbacks use fastBuilder and fastnotification.
        InitlizeNotification();
        FileDownloader.init(this);
        final String filename = FileUtil.getFileNameByUrl(url);
        String newPath = getSharedPreferences("path", MODE_PRIVATE).getString("DEFAULT_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "StorySaver");
        String newFilepath = newPath + File.separator + filename;
        // setPath with false treats the path as a full file path rather than a directory.
        // FileDownloader caps progress callbacks at 300 per task and recalculates speed at most
        // every 400 ms.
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
                        // Multiplying by 100L does the product in long, so large files do not
                        // overflow int. For example, 25,000,000 of 50,000,000 bytes gives
                        // 2,500,000,000 / 50,000,000 = 50 percent, while the int product would
                        // have wrapped negative.
                        int percentage = (int) ((soFarBytes * 100L) / total);
                        fastBuilder.setContentText(percentage + " % Downloaded : Speed : " + task.getSpeed() + "kbps");
                        fastBuilder.setProgress(100, (int) ((soFarBytes * 100L) / total), false);
                        // task.hashCode() is the notification id, so each task keeps updating its
                        // own notification and several downloads do not overwrite each other's
                        // entries.
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        fastBuilder.setContentTitle(getResources().getString(R.string.download));
                        fastBuilder.setContentText(getResources().getString(R.string.click_view));
                        // Progress of 0/0 removes the bar, and the check icon replaces the
                        // download icon to mark completion.
                        fastBuilder.setProgress(0, 0, false);
                        fastBuilder.setSmallIcon(R.mipmap.ic_check);
                        fastnotification.notify(task.hashCode(), fastBuilder.build());
                        Toast.makeText(StoryMediaActivity.this, getResources().getString(R.string.download_completed), Toast.LENGTH_SHORT).show();

                        // The tag is tested with contains, so "download" matches neither branch
                        // and nothing more happens.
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
                        Toast.makeText(StoryMediaActivity.this, getResources().getString(R.string.uspasserror), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();


    }

    private void rePostfile(String playPath) {
        String contenttype;
        if (playPath.contains(".mp4")) {
            contenttype = "video/*";

        } else {
            contenttype = "image/*";
        }
        Uri videoURI;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
     * Same URI and MIME logic as rePostfile, but any app may receive the file: the system chooser
     * is shown, titled with the file path.
     */
    private void shareFile(String playPath) {
        String contenttype;
        if (playPath.contains(".mp4")) {
            contenttype = "video/*";

        } else {
            contenttype = "image/*";
        }
        Uri videoURI;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(playPath));
        } else {
            videoURI = Uri.fromFile(new File(playPath));

        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(contenttype);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
        startActivity(Intent.createChooser(sharingIntent, playPath));


    }

    /**
     * Prepares the shared notification builder used by the download listeners. A tap on the
     * notification opens MediaContoiner through a task-stack PendingIntent with the extra
     * NOTIFICATION=100, and the notification is removed on tap.
     */
    private void InitlizeNotification() {
        final Intent showIntent;

        showIntent = new Intent(this, MediaContoiner.class);
        showIntent.putExtra("NOTIFICATION", 100);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent.getActivity(this, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fastnotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Notification channels exist from API 26, and notifications there need one. Creating a
        // channel with an existing id does not create a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            fastnotification.createNotificationChannel(mChannel);
        }
        // The channel id passed to the compat builder is ignored on versions before API 26.
        fastBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(android.R.drawable.stat_sys_download);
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

    /**
     * Continues the action recorded by the request code, using the URL stored in video_url. A
     * denied or empty result matches no branch and does nothing. For download, an existing file
     * only shows the already-downloaded toast. Share and repost reuse an existing file; otherwise
     * they download it first with the matching tag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION_DOWNLOAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fileExist(video_url)) {
                Toast.makeText(this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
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
     * The "dialog" flag in default preferences starts true, so back shows the rating dialog. Rate
     * and "no" store false, so later back presses finish directly. Cancel leaves the flag, so the
     * dialog appears again next time.
     */
    @Override
    public void onBackPressed() {
        sharedprefs = PreferenceManager.getDefaultSharedPreferences(StoryMediaActivity.this);
        boolean dialog = sharedprefs.getBoolean("dialog", true);
        if (dialog) {

            showExit();

        } else {
            finish();
        }
    }

    private void showExit() {
        new DroidDialog.Builder(StoryMediaActivity.this).icon(R.mipmap.ic_launcher).title(getResources().getString(R.string.rta_dialog_title)).content(getResources().getString(R.string.rta_dialog_message)).cancelable(true, true).positiveButton(getResources().getString(R.string.rta_dialog_ok), new DroidDialog.onPositiveListener() {
            @Override
            public void onPositive(Dialog droidDialog) {

                droidDialog.dismiss();
                // Opens the app's store page through the market: scheme. If no app handles that
                // scheme, ActivityNotFoundException falls back to the web URL of the same page.
                Uri uri = Uri.parse("market://details?id=" + StoryMediaActivity.this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page as its own task and document, kept out of this
                // app's history.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + StoryMediaActivity.this.getPackageName())));
                }
                sharedprefs = PreferenceManager.getDefaultSharedPreferences(StoryMediaActivity.this);
                // commit writes the flag synchronously, so it is saved before the activity
                // finishes.
                sharedprefs.edit().putBoolean("dialog", false).commit();
                finish();
            }
        }).neutralButton(getResources().getString(R.string.rta_dialog_no), new DroidDialog.onNeutralListener() {
            @Override
            public void onNeutral(Dialog droidDialog) {
                droidDialog.dismiss();
                sharedprefs = PreferenceManager.getDefaultSharedPreferences(StoryMediaActivity.this);
                sharedprefs.edit().putBoolean("dialog", false).commit();
                finish();
            }
        }).negativeButton(getResources().getString(R.string.rta_dialog_cancel), new DroidDialog.onNegativeListener() {
            @Override
            public void onNegative(Dialog droidDialog) {
                droidDialog.dismiss();
                finish();
            }
        }).typeface("appregular.ttf").animation(7).color(Color.parseColor("#f7578d"), Color.parseColor("#00000000"), Color.parseColor("#f7578d")).show();
    }


    @Override
    protected void onDestroy() {
        // Both ad objects are destroyed here. This relies on showBannerAd and showFullAd having
        // created them in onCreate.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Creates a 50dp-high banner ad view, makes it the only child of adlay_view and starts loading
     * it. The listener callbacks are empty, so load errors are ignored.
     */
    private void showBannerAd() {
        adlay_view = findViewById(R.id.adlay_view);
        adView = new AdView(this, getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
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
     * Creates and preloads the interstitial with video assets cached. When the user dismisses it,
     * another is preloaded for the next download, and the download that was waiting on the ad
     * continues through fireDownload using video_url.
     */
    private void showFullAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.ad_id_intestila));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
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
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd(
                EnumSet.of(CacheFlag.VIDEO));

    }

    private void showAddview() {
        // If an interstitial is ready, it is shown and the download continues from
        // onInterstitialDismissed. Otherwise the download starts at once.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            fireDownload();
        }
    }

    /**
     * Starts the download chosen from the menu. On API 23 and later it requests the storage
     * permission and onRequestPermissionsResult continues with REQUEST_WRITE_PERMISSION_DOWNLOAD.
     * Older versions skip the download when the file already exists and otherwise download with
     * the "download" tag.
     */
    private void fireDownload() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_DOWNLOAD);
        } else {
            if (fileExist(video_url)) {
                Toast.makeText(this, getResources().getString(R.string.media_already), Toast.LENGTH_SHORT).show();
            } else {
                DownloadMedia(video_url, "download");
            }

        }
    }
}
