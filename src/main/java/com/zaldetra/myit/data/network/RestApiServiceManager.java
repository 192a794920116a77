/*
 * Builds and holds the app's single Retrofit service for the REST API, along with the OkHttp
 * client and the Retrofit instance behind it. createRestApiService must run first. It picks the
 * client builder from a preference, plugs in the shared CookieManagerProxy as cookie jar, sets the
 * read timeout and interceptors, and pairs the client with a Gson that carries the app's custom
 * deserializers. Until it runs, every getter returns null and cancelAllRequests has no client to
 * use. Calling it again with another base URL replaces all three static references, and objects
 * obtained earlier keep using the old client.
 */
package com.zaldetra.myit.data.network;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.data.model.SlotUsage;
import com.zaldetra.myit.data.model.approval.UpdateApproval;
import com.zaldetra.myit.data.model.deserializer.GlobalSearchResultsDeserializer;
import com.zaldetra.myit.data.model.deserializer.KnowledgeSearchDeserializer;
import com.zaldetra.myit.data.model.deserializer.SlotUsageDeserializer;
import com.zaldetra.myit.data.model.deserializer.SubmitAnswerResponseDeserializer;
import com.zaldetra.myit.data.model.deserializer.UpdateApprovalDeserializer;
import com.zaldetra.myit.data.model.deserializer.UpdateServiceDeserializer;
import com.zaldetra.myit.data.model.deserializer.datasource.ResponseDeserializer;
import com.zaldetra.myit.data.model.deserializer.strategy.ApprovalStrategy;
import com.zaldetra.myit.data.model.deserializer.strategy.CategoriesAndRelationshipsStrategy;
import com.zaldetra.myit.data.model.deserializer.strategy.LocationsStrategy;
import com.zaldetra.myit.data.model.deserializer.strategy.SRDsAndQuestionsStrategy;
import com.zaldetra.myit.data.model.deserializer.strategy.ServiceBrokerRequestStrategy;
import com.zaldetra.myit.data.model.deserializer.strategy.ServiceRequestStrategy;
import com.zaldetra.myit.data.model.response.ApprovalResponse;
import com.zaldetra.myit.data.model.response.CategoriesAndRelationshipsResponse;
import com.zaldetra.myit.data.model.response.GlobalSearchResponse;
import com.zaldetra.myit.data.model.response.LocationsResponse;
import com.zaldetra.myit.data.model.response.SRDsAndQuestionsResponse;
import com.zaldetra.myit.data.model.response.UpdateServiceResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceBrokerRequestResponse;
import com.zaldetra.myit.data.model.response.servicerequest.ServiceRequestsResponse;
import com.zaldetra.myit.data.model.response.unifiedcatalog.SubmitAnswerResponse;
import com.zaldetra.myit.data.network.interceptors.HostResponseInterceptor;
import com.zaldetra.myit.data.network.interceptors.ServerCommunicationResponseInterceptor;
import com.zaldetra.myit.data.network.interceptors.UnauthorizedForbiddenResponseInterceptor;
import com.zaldetra.myit.search.support.SupportSearchResult;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.timeline.feeddata.TimelineItemFeedDataMapping;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.CatalogSectionItemExtDataMapping;
import com.zaldetra.myit.spice.util.deserializer.PolymorphicDeserializer;
import com.zaldetra.myit.util.ssl.TrustAllX509TrustManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestApiServiceManager {

    /**
     * Written only by create, which runs under the lock in createRestApiService.
     */
    private static OkHttpClient mOkHttpClient = null;
    private static RestApiService sRestApiService = null;
    private static Retrofit sRetrofit = null;

    private static final String TAG = RestApiServiceManager.class.getSimpleName();
    /**
     * Read timeout in seconds; only the read timeout is changed, so connect and write timeouts
     * keep OkHttp's defaults.
     */
    private static final long READ_TIMEOUT = 300;  //5 minutes


    public static void createRestApiService(String baseUrl) {
        // Locks on the RestApiService class, so concurrent calls build one after another and the
        // last one to finish decides the stored service.
        synchronized (RestApiService.class) {
            sRestApiService = create(baseUrl);
        }
    }

    public static RestApiService getInstance() {
        return sRestApiService;
    }

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Cancels every queued and running call the client's dispatcher tracks; it needs
     * createRestApiService to have built the client first.
     */
    public static void cancelAllRequests() {
        mOkHttpClient.dispatcher().cancelAll();
    }

    public static Retrofit getRetrofit() {
        return sRetrofit;
    }

    private static RestApiService create(String baseUrl) {

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder okHttpClientBuilder;
        // The preference is read only when the service is built, so a changed setting takes effect
        // on the next createRestApiService.
        if (MyitApplication.getPreferencesManager().isAllowNonSecureSsl()) {
            okHttpClientBuilder = getUnsafeOkHttpClientBuilder();
        } else {
            okHttpClientBuilder = new OkHttpClient.Builder();
        }
        // Every request's cookies go through the CookieManagerProxy singleton, so they share the
        // WebView cookie store.
        okHttpClientBuilder.cookieJar(CookieManagerProxy.getInstance());
        okHttpClientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        //for 401/403 responses
        okHttpClientBuilder.interceptors().add(new UnauthorizedForbiddenResponseInterceptor());
        // Application interceptors run in the order added: the 401/403 interceptor sees each
        // request first and the final response last, while the server-communication interceptor
        // sees the network response first.
        okHttpClientBuilder.interceptors().add(new HostResponseInterceptor());
        //for notifying about failed server communication
        okHttpClientBuilder.interceptors().add(new ServerCommunicationResponseInterceptor());

        Gson gson = createGsonWithTypeAdapters();

        // The client is built once here and stored, so getOkHttpClient, cancelAllRequests and
        // Retrofit all use the same instance.
        mOkHttpClient = okHttpClientBuilder.build();

        // Retrofit's baseUrl throws IllegalArgumentException if the URL cannot be parsed or does
        // not end in '/'; relative endpoint paths in RestApiService resolve against it.
        sRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(mOkHttpClient)
                .build();
        // Retrofit returns a proxy implementing RestApiService whose calls run on the client above
        // and convert bodies with the Gson built here.
        return sRetrofit.create(RestApiService.class);
    }

    /**
     * Checked exceptions from SSLContext setup are rethrown as RuntimeException, so create does
     * not need to declare them.
     */
    private static OkHttpClient.Builder getUnsafeOkHttpClientBuilder() {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[] {
                    new TrustAllX509TrustManager()
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory);
            builder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each adapter is registered for an exact type: Gson uses it only where that type is
     * deserialized and falls back to reflection for everything else.
     */
    private static Gson createGsonWithTypeAdapters() {

        GsonBuilder gsonBuilder = new GsonBuilder();

        // Six response wrappers share ResponseDeserializer, and each gets a strategy for its own
        // payload.
        gsonBuilder.registerTypeAdapter(ApprovalResponse.class, new ResponseDeserializer<>(new ApprovalStrategy()));

        gsonBuilder.registerTypeAdapter(CategoriesAndRelationshipsResponse.class, new ResponseDeserializer<>(new CategoriesAndRelationshipsStrategy()));
        gsonBuilder.registerTypeAdapter(SRDsAndQuestionsResponse.class, new ResponseDeserializer<>(new SRDsAndQuestionsStrategy()));
        gsonBuilder.registerTypeAdapter(LocationsResponse.class, new ResponseDeserializer<>(new LocationsStrategy()));
        gsonBuilder.registerTypeAdapter(ServiceRequestsResponse.class, new ResponseDeserializer<>(new ServiceRequestStrategy()));
        gsonBuilder.registerTypeAdapter(ServiceBrokerRequestResponse.class, new ResponseDeserializer<>(new ServiceBrokerRequestStrategy()));
        // The TypeToken keys a parameterized type, so only a List<SlotUsage> target uses this
        // deserializer, not a single SlotUsage or other lists.
        gsonBuilder.registerTypeAdapter(new TypeToken<List<SlotUsage>>() {
        }.getType(), new SlotUsageDeserializer());

        gsonBuilder.registerTypeAdapter(new TypeToken<List<SupportSearchResult>>() {
        }.getType(), new KnowledgeSearchDeserializer());
        // A TypeToken of a plain class gives the same key as the class literals used above.
        gsonBuilder.registerTypeAdapter(new TypeToken<UpdateServiceResponse>(){}.getType(), new UpdateServiceDeserializer());
        gsonBuilder.registerTypeAdapter(new TypeToken<UpdateApproval>(){}.getType(), new UpdateApprovalDeserializer());

        // Registered for the nested Result type, so it runs wherever a GlobalSearchResponse.Result
        // is deserialized, not for GlobalSearchResponse itself.
        gsonBuilder.registerTypeAdapter(GlobalSearchResponse.Result.class, new GlobalSearchResultsDeserializer());
        gsonBuilder.registerTypeAdapter(SubmitAnswerResponse.class, new SubmitAnswerResponseDeserializer());


        // Registered only for the base classes CatalogSectionItem and TimelineItem; a target typed
        // as a subclass does not pass through these adapters.
        gsonBuilder.registerTypeAdapter(CatalogSectionItem.class, new PolymorphicDeserializer<>(CatalogSectionItem.class, new CatalogSectionItemExtDataMapping()));
        gsonBuilder.registerTypeAdapter(TimelineItem.class, new PolymorphicDeserializer<>(TimelineItem.class, new TimelineItemFeedDataMapping()));

        // The created Gson is immutable, so every adapter must be registered before this call.
        return gsonBuilder.create();
    }
}
