/*
 * Lets the user type a name, runs an account search and shows the matching accounts as a list of
 * rows with avatar, name and follower count. onCreate builds the banner ad, puts the cookie from
 * the application's cookie manager into the shared DataManager's headers and wires the views, and
 * the keyboard search key then drives getUserView. getUserView subscribes to searchUserInfo, which
 * runs the request on an IO thread and delivers the result on the main thread, and fills the
 * RecyclerView through UserAdapter. Tapping a row opens ActivityContainor for that account,
 * tapping an avatar opens it in a popup, and onDestroy releases the ad and the last search
 * subscription.
 */
package velsatia.repost.downloderforinsagram.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comix.overwatch.HiveProgressView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Response;

import velsatia.repost.downloderforinsagram.R;
import velsatia.repost.downloderforinsagram.loginutils.Application;
import velsatia.repost.downloderforinsagram.loginutils.DataManager;
import velsatia.repost.downloderforinsagram.response.utils.Headers;
import velsatia.repost.downloderforinsagram.response.utils.UserInfoSearch;
import velsatia.repost.downloderforinsagram.utils.Blur;
import velsatia.repost.downloderforinsagram.utils.ImagePopup;

public class SearchUser  extends AppCompatActivity {

    private AdView adView;
    /**
     * Holds the Disposable of the most recent search only; each new search overwrites it, and
     * onDestroy disposes whatever it holds then.
     */
    private Disposable search;
    Typeface fontstyle;
    Typeface fontstylenorml;
    EditText searchview;
    HiveProgressView userprogress;
    RecyclerView searchlist;
    UserAdapter adapter;
    ImageView nothing;
    RelativeLayout nothingcont;
    TextView nothingtxt;
    private final DataManager dataManager = DataManager.getInstance();
    private Toolbar mToolbar;
    CircleImageView profile;
    ImageView backb;
    TextView tooltext;
    RelativeLayout layout;
    /**
     * Picasso transformation that blurs the already downscaled avatar; the source bitmap is
     * recycled because a new bitmap is returned in its place.
     */
    Transformation blurTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(SearchUser.this, source, 10);
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell blurred cache entries apart from unblurred loads of
            // the same URL.
            return "blur()";
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usersearchlist);
        // The bold font must be loaded before getVisibleView, which applies it to the toolbar
        // title.
        fontstyle = Typeface.createFromAsset(getAssets(), "fonts/appbold.ttf");
        loadAd();
        showFullAd();
        // The session cookie is put into the DataManager headers before any search can be started,
        // so every search request below goes out with it.
        dataManager.setHeaders(Headers.Client.add(false,
                "Cookie", Application.getInstance().getCookieManager().getCookie()));
        getVisibleView();
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action is handled; an empty field starts no request
                // but the action is still reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (searchview.getText().toString().length() > 0) {

                        nothingcont.setVisibility(View.GONE);
                        // The query text is read before the field is cleared on the next line, so
                        // the request still receives the typed name.
                        getUserView(searchview.getText().toString());
                        searchview.setText("");
                        // The keyboard is hidden only when a view holds focus, since the window
                        // token comes from that view.
                        View views = getCurrentFocus();
                        if (views != null) {
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(views.getWindowToken(), 0);
                        }

                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The subscription is disposed so that a response arriving after the screen closes does
        // not update views that are gone.
        adView.destroy();
        if (search != null) {
            search.dispose();
        }
        super.onDestroy();
    }

    private void loadAd() {
        layout = (RelativeLayout) findViewById(R.id.adlay_view);
        // A 50dp banner is created from the string resource id and placed as the only child of the
        // ad container.
        adView = new AdView(this, getResources().getString(R.string.ad_id_banner), AdSize.BANNER_HEIGHT_50);
        layout.removeAllViews();
        layout.addView(adView);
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
    }

    private void showInterstitial() {
        Intent intent = new Intent(this, MediaContoiner.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Binds the views and sets up the toolbar; the title is first set to the app name and then
     * replaced by the search title at the end.
     */
    private void getVisibleView() {

        nothing = (ImageView) findViewById(R.id.nothing);
        nothingtxt = (TextView) findViewById(R.id.nothingtxt);
        searchview = (EditText) findViewById(R.id.storysearch);
        nothingcont = (RelativeLayout) findViewById(R.id.nothingcont);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        profile = (CircleImageView) mToolbar.findViewById(R.id.profile);
        searchlist = (RecyclerView) findViewById(R.id.searchlist);
        userprogress = (HiveProgressView) findViewById(R.id.userprogress);
        tooltext = (TextView) mToolbar.findViewById(R.id.tooltext);
        tooltext.setText(getResources().getString(R.string.app_name));
        tooltext.setTypeface(fontstyle);
        // The toolbar must become the action bar before getSupportActionBar is called, otherwise
        // that call returns null; enabling the up arrow is what makes android.R.id.home reach
        // onOptionsItemSelected.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        backb = (ImageView) mToolbar.findViewById(R.id.backb);
        backb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }
        tooltext.setText(getResources().getString(R.string.searchuser));


    }

    /**
     * Shows the progress view and starts one search; the progress view is hidden again in
     * onComplete after a response, or in onError when the request fails.
     */
    private void getUserView(String uname) {

        userprogress.setVisibility(View.VISIBLE);
        searchUserInfo(uname)
                .subscribe(new Observer<Response<UserInfoSearch>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        search = d;
                    }

                    @Override
                    public void onNext(Response<UserInfoSearch> userInfoResponse) {

                        // A response counts as a result only when the HTTP code is 200 and the
                        // body status is "ok"; any other response shows an error toast and leaves
                        // the list as it was.
                        if (userInfoResponse.code() == 200 && userInfoResponse.body().getStatus().equals("ok")) {

                            ArrayList<UserInfoSearch.Contact> userlist = userInfoResponse.body().getContacts();

                            // For example, three contacts give a new adapter with three rows that
                            // replaces any earlier adapter, while zero contacts show the "no user"
                            // image and message instead.
                            if (userlist.size() > 0) {
                                adapter = new UserAdapter(userlist);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                searchlist.setLayoutManager(mLayoutManager);
                                searchlist.setItemAnimator(new DefaultItemAnimator());
                                searchlist.setAdapter(adapter);
                            } else {

                                nothingcont.setVisibility(View.VISIBLE);
                                nothing.setImageResource(R.drawable.nouser);
                                nothingtxt.setTypeface(fontstyle);
                                nothingtxt.setText(getResources().getString(R.string.nouser));
                            }

                        } else {
                            Toast.makeText(SearchUser.this, getResources().getString(R.string.uspasserror), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request, such as having no connection, shows the no-internet
                        // image and message in the same empty-state area.
                        userprogress.setVisibility(View.INVISIBLE);
                        nothingcont.setVisibility(View.VISIBLE);
                        nothing.setImageResource(R.drawable.nointernet);
                        nothingtxt.setTypeface(fontstyle);
                        nothingtxt.setText(getResources().getString(R.string.internet));
                    }

                    @Override
                    public void onComplete() {
                        userprogress.setVisibility(View.INVISIBLE);
                    }
                });


    }

    /**
     * subscribeOn makes the request run on an IO thread, and observeOn delivers the Observer
     * callbacks on the main thread, which getUserView needs because it changes views.
     */
    private Observable<Response<UserInfoSearch>> searchUserInfo(String keyword) {
        return dataManager.searchUserInfo(keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }


    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {
        /**
         * Keeps the list object from the response and reads each row's data from it at bind time.
         */
        ArrayList<UserInfoSearch.Contact> userlist;

        public UserAdapter(ArrayList<UserInfoSearch.Contact> userlist) {
            this.userlist = userlist;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView uname, ufcount;
            final CircleImageView uimage;
            RelativeLayout container;

            public MyViewHolder(View view) {
                super(view);
                uname = (TextView) view.findViewById(R.id.uname);
                ufcount = (TextView) view.findViewById(R.id.ufcount);
                uimage = (CircleImageView) view.findViewById(R.id.uimage);
                container = (RelativeLayout) view.findViewById(R.id.container);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.userimage, parent, false);

            return new UserAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final UserAdapter.MyViewHolder holder, final int position) {

            // The full name is shown when it is non-empty; otherwise the row falls back to the
            // username.
            if (userlist.get(position).getfull_name().length() > 0) {

                holder.uname.setText(userlist.get(position).getfull_name());

            } else {

                holder.uname.setText(userlist.get(position).getUserName());
            }

            // The follower count is joined to the localized label with a space, so a count of 1520
            // shows as "1520" followed by that label.
            holder.ufcount.setText(userlist.get(position).getfollower_count() + " " +
                    getResources().getString(R.string.followers));
            // Show a small blurred preview first, then load the full picture
            Picasso.with(SearchUser.this).load(userlist.get(position).getprofile_pic_url())
                    .resize(20, 20)
                    .transform(blurTransformation)
                    .placeholder(R.drawable.userimage)
                    .into(holder.uimage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            // Once the blurred 20x20 version is shown, the same URL is loaded
                            // again at full size into the same view; if the first load fails the
                            // placeholder stays.
                            Picasso.with(SearchUser.this).load(userlist.get(position).getprofile_pic_url())
                                    .placeholder(R.drawable.userimage)
                                    .into(holder.uimage);
                        }

                        @Override
                        public void onError() {

                        }
                    });

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(SearchUser.this, ActivityContainor.class);
                    // The account's pk, username and avatar URL are passed as extras under the
                    // keys "pk", "username" and "thumburl" for the opened screen.
                    intent.putExtra("pk", userlist.get(position).getPk());
                    intent.putExtra("username", userlist.get(position).getUserName());
                    intent.putExtra("thumburl", userlist.get(position).getprofile_pic_url());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
            });

            holder.uimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap on the avatar opens the popup instead of the row's click handler,
                    // because the avatar has its own listener.
                    loadUserImage(userlist.get(position).getprofile_pic_url());
                }
            });


        }

        @Override
        public int getItemCount() {
            return userlist.size();
        }

    }


    /**
     * Shows the avatar in an 800 by 800 popup on a black background, with the close icon shown and
     * taps on the image not closing it.
     */
    private void loadUserImage(String profile_pic_url) {

        ImagePopup imagePopup = new ImagePopup(this);
        imagePopup.setWindowHeight(800);
        imagePopup.setWindowWidth(800);
        imagePopup.setBackgroundColor(Color.BLACK);
        imagePopup.setFullScreen(false);
        imagePopup.setHideCloseIcon(false);
        imagePopup.setImageOnClickClose(false);
        imagePopup.initiatePopupWithPicasso(profile_pic_url);
        imagePopup.viewPopup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes this screen just like the toolbar's back image
        // does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
