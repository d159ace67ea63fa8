package velsatia.repost.downloderforinsagram.loginutils;

import android.support.annotation.NonNull;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Response;

import velsatia.repost.downloderforinsagram.response.utils.ReelMediaResponse;
import velsatia.repost.downloderforinsagram.response.utils.ReelProfileMediaResponse;
import velsatia.repost.downloderforinsagram.response.utils.ReelsTrayResponse;
import velsatia.repost.downloderforinsagram.response.utils.UserInfoResponse;
import velsatia.repost.downloderforinsagram.response.utils.UserInfoSearch;

/**
 * Process-wide singleton holding the API client. The header array set here is applied to every
 * request that client sends.
 */
public class DataManager {

    private static DataManager mInstance;
    private final InstaService mInstaService;
    private String[] mHeaders;

    private Interceptor mHeadersInterceptListener = new HeaderInterceptor();

    /**
     * Field initializers run before this body, so the interceptor already exists when it is handed
     * to ApiFactory.
     */
    private DataManager() {
        mInstaService = ApiFactory.getInstaService(mHeadersInterceptListener);
    }

    /**
     * Returns null until init() has been called.
     */
    public static DataManager getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance. Later calls keep the existing client and its
     * headers.
     */
    public static void init() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
    }

    /**
     * Alternating name/value pairs, e.g. {"User-Agent", "x", "Cookie", "y"}. The array must be set
     * before the first request, because OkHttp's Headers.of rejects a null or odd-length array.
     */
    public void setHeaders(String[] headers) {
        mHeaders = headers;
    }

    public Observable<Response<String>> getFeedResponse() {
        return mInstaService.getFeed();
    }
    public Observable<Response<String>> getFeedResponseMOre(String maxID) {
        return mInstaService.getFeedmax(maxID);
    }


    public Observable<Response<ReelsTrayResponse>> getReelsTray() {
        return mInstaService.getReelsTray();
    }

    public Observable<Response<ReelMediaResponse>> getTimeline() {

        return mInstaService.getTimeline();
    }
    public Observable<Response<ReelProfileMediaResponse>> getTimelinemax(String max) {

        return mInstaService.getTimelinemax(max);
    }


    public Observable<Response<ReelMediaResponse>> getReelMedia(String userId) {
        return mInstaService.getReelMedia(userId);
    }
    public Observable<Response<String>> getReelMediaString(String userId) {
        return mInstaService.getReelMediaString(userId);
    }

    public Observable<Response<UserInfoResponse>> getUserInfo(String userPK) {
        return mInstaService.getUserInfo(userPK);
    }


    /**
     * Same endpoint as getReelProfileMedia.
     */
    public Observable<Response<ReelProfileMediaResponse>> getUserMedia(final String userId) {
        return mInstaService.getProfileMedia(userId);
    }

    public Observable<Response<String>> getUserProfilemedia(final String userId) {
        return mInstaService.getUserProfileMedia(userId);
    }

    public Observable<Response<UserInfoResponse>> searchUsername(String username) {
        return mInstaService.searchUsername(username);
    }


    public Observable<Response<ReelProfileMediaResponse>> getReelProfileMedia(String userId) {
        return mInstaService.getProfileMedia(userId);
    }
    public Observable<Response<ReelProfileMediaResponse>> getReelProfileMediaMaxid(String userId,String maxId) {
        return mInstaService.getProfileMediaMaxID(userId,maxId);
    }

    public Observable<Response<String>> getReelUserProfileMediaMaxid(String userId,String maxId) {
        return mInstaService.getUserProfileMediaMaxID(userId,maxId);
    }
    public Observable<Response<String>> getReelProfileMediaString(String userId) {
        return mInstaService.getProfileMediaString(userId);
    }





    /**
     * Inner class, so it reads the current mHeaders on each request. A later setHeaders call
     * therefore changes only the requests that follow it.
     */
    class HeaderInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // headers(...) replaces every header already on the request with the pairs in
            // mHeaders.
            return chain.proceed(
                    newBuilder(chain)
                            .headers(Headers.of(mHeaders))
                            .build()
            );
        }

        @NonNull
        private Request.Builder newBuilder(Chain chain) {
            // Copies the original request and keeps its method and body, so only the headers
            // differ.
            return chain.request()
                    .newBuilder()
                    .method(chain.request().method(), chain.request().body());
        }
    }

    public Observable<Response<UserInfoSearch>> searchUserInfo(String username) {
        return mInstaService.searchUserInfo(username);
    }



}
