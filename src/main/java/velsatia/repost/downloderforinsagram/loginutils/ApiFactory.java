package velsatia.repost.downloderforinsagram.loginutils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for InstaService.
 */
public class ApiFactory {

    /**
     * Java system property naming another base address for the API and the sign-in page, such as
     * a stand-in server on this machine. Unset, the service's own address is used.
     */
    public static final String ENDPOINT_PROPERTY = "api.endpoint";

    public static String getEndpoint() {
        return System.getProperty(ENDPOINT_PROPERTY, InstaService.ENDPOINT);
    }

    /**
     * The scalars converter comes first, so Response<String> gets the raw body and every other
     * type falls through to Gson.
     */
    public static InstaService getInstaService(Interceptor interceptor) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        return new Retrofit.Builder()
                .baseUrl(getEndpoint())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(InstaService.class);
    }
}
