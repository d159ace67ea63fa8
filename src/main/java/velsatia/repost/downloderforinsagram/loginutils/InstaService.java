package velsatia.repost.downloderforinsagram.loginutils;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import velsatia.repost.downloderforinsagram.response.utils.ReelMediaResponse;
import velsatia.repost.downloderforinsagram.response.utils.ReelProfileMediaResponse;
import velsatia.repost.downloderforinsagram.response.utils.ReelsTrayResponse;
import velsatia.repost.downloderforinsagram.response.utils.UserInfoResponse;
import velsatia.repost.downloderforinsagram.response.utils.UserInfoSearch;

/**
 * Retrofit resolves these relative paths against ENDPOINT, so each path must not begin with a
 * slash.
 */
public interface InstaService {

    /**
     * The trailing slash is needed for relative paths to keep the "api/v1/" segment.
     */
    public static final String ENDPOINT = "https://i.instagram.com/api/v1/";

    @GET("feed/timeline/")
    Observable<Response<String>> getFeed();

    @GET("feed/timeline/")
    Observable<Response<String>> getFeedmax(@Query("max_id") String maxId);


    @GET("feed/reels_tray/")
    Observable<Response<ReelsTrayResponse>> getReelsTray();

    @GET("feed/timeline/")
    Observable<Response<ReelMediaResponse>> getTimeline();
    @GET("feed/timeline/")
    Observable<Response<ReelProfileMediaResponse>> getTimelinemax(@Query("max_id") String maxId);

    @GET("feed/user/{user_id}/reel_media/")
    Observable<Response<ReelMediaResponse>> getReelMedia(@Path("user_id") String user);

    /**
     * Same endpoint as getReelMedia. This variant returns the raw body as a String, for parsing by
     * hand.
     */
    @GET("feed/user/{user_id}/reel_media/")
    Observable<Response<String>> getReelMediaString(@Path("user_id") String user);

    @GET("users/{user_id}/info/")
    Observable<Response<UserInfoResponse>> getUserInfo(@Path("user_id") String user);




    /**
     * Several methods below share this path and differ only in result type or max_id paging.
     */
    @GET("feed/user/{user_id}/")
    Observable<Response<ReelProfileMediaResponse>> getProfileMedia(@Path("user_id") String userId);

    @GET("feed/user/{user_id}/")
    Observable<Response<ReelProfileMediaResponse>> getProfileMediaMaxID(@Path("user_id") String userId,@Query("max_id") String maxId);

    @GET("feed/user/{user_id}/")
    Observable<Response<String>> getUserProfileMedia(@Path("user_id") String userId);

    @GET("feed/user/{user_id}/")
    Observable<Response<String>> getUserProfileMediaMaxID(@Path("user_id") String userId,@Query("max_id") String maxId);

    @GET("feed/user/{user_id}/")
    Observable<Response<String>> getProfileMediaString(@Path("user_id") String userId);


    @GET("users/{username}/usernameinfo/")
    Observable<Response<UserInfoResponse>> searchUsername(@Path("username") String username);



    @GET("users/search")
    Observable<Response<UserInfoSearch>> searchUserInfo(@Query("query") String query);
}
