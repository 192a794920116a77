/*
 * Configures the RoboSpice service that runs this app's REST requests and caches their results.
 * createGson builds the one Gson setup used both for HTTP bodies and for the on-disk cache.
 * createRestTemplate wraps the shared Apache client with 5-minute timeouts, a buffering layer, a
 * pass-through interceptor and an error handler. The error handler parses the server's error JSON
 * and starts a session restore when the session has expired; onCreate and onDestroy forward to its
 * hooks.
 */
package com.zaldetra.myit.spice.service;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zaldetra.myit.data.provider.session.SessionUtils;
import com.zaldetra.myit.spice.model.timeline.TimelineItem;
import com.zaldetra.myit.spice.model.timeline.feeddata.TimelineItemFeedDataMapping;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.ServerError;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.CatalogSectionItemExtDataMapping;
import com.zaldetra.myit.spice.util.ApacheHttpClient;
import com.zaldetra.myit.spice.util.JsonContainer;
import com.zaldetra.myit.spice.util.deserializer.PolymorphicDeserializer;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.cookie.CookieUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.protocol.HttpContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class MyitSpiceService extends SpringAndroidSpiceService {

    public static final String LOG_TAG = MyitSpiceService.class.getSimpleName();
    // session expired error from server
    public static final String SESSION_EXPIRED = "MOBILITY_ERROR_SESSION_EXPIRED";
    /**
     * Returned by getThreadCount, so at most three requests run at the same time.
     */
    public static final int THREAD_COUNT = 3;
    public static final boolean NETWORK_CALL_LOG_TRUNCATE = false;
    public static final boolean NETWORK_CALL_LOG_ENABLED = false;
    public static final int CONNECTION_TIMEOUT = 300000;  //5 minutes
    /**
     * A single instance is shared by every RestTemplate this service creates and by the lifecycle
     * hooks.
     */
    private final MyitResponseErrorHandler mMyitResponseErrorHandler = new MyitResponseErrorHandler(this);

    /**
     * Each call builds a new instance. JsonContainer, TimelineItem and CatalogSectionItem get
     * custom deserializers, and the two polymorphic ones choose a concrete subtype through their
     * mapping classes.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(JsonContainer.class, new JsonContainer.Deserializer());
        gsonBuilder.registerTypeAdapter(TimelineItem.class, new PolymorphicDeserializer<>(TimelineItem.class, new TimelineItemFeedDataMapping()));
        gsonBuilder.registerTypeAdapter(CatalogSectionItem.class, new PolymorphicDeserializer<>(CatalogSectionItem.class, new CatalogSectionItemExtDataMapping()));
        return gsonBuilder.create();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMyitResponseErrorHandler.onServiceCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMyitResponseErrorHandler.onServiceDestroy();
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // create a persister based on a Gson object persister
        GsonObjectPersisterFactory gsonObjectPersisterFactory = new GsonObjectPersisterFactory(application) {
            @Override
            public <DATA> InFileObjectPersister<DATA> createInFileObjectPersister(Class<DATA> clazz, File cacheFolder) throws CacheCreationException {
                return new MyitGsonObjectPersister<>(getApplication(), clazz, cacheFolder);
            }

        };

        // register the persister factory into cache manager
        cacheManager.addPersister(gsonObjectPersisterFactory);
        return cacheManager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory() {
            @Override
            protected HttpContext createHttpContext(HttpMethod httpMethod, URI uri) {
                return ApacheHttpClient.httpBasicContext;
            }
        };
        requestFactory.setHttpClient(ApacheHttpClient.getHttpClient());
        // The connect and the read timeouts are set separately, so a slow call can wait up to
        // 300000 ms for each.
        requestFactory.setConnectTimeout(CONNECTION_TIMEOUT);
        requestFactory.setReadTimeout(CONNECTION_TIMEOUT);
        // The buffering wrapper keeps the response body in memory, so it can be read more than
        // once, for example by the error handler and then by the default handling in
        // super.handleError.
        restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(requestFactory));

        List<ClientHttpRequestInterceptor> list = new ArrayList<>();
        list.add(new LoggingRequestInterceptor());
        restTemplate.setInterceptors(list);
        restTemplate.setErrorHandler(mMyitResponseErrorHandler);

        //registering converter
        GsonHttpMessageConverter gsonHttpMessageConverter = new GsonHttpMessageConverter();
        gsonHttpMessageConverter.setGson(createGson());
        List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
        // The new converters are appended after those the template already holds; RestTemplate
        // uses the first converter that can handle a type, so an earlier one wins over these.
        messageConverters.add(gsonHttpMessageConverter);
        messageConverters.add(new ByteArrayHttpMessageConverter());
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());
        restTemplate.setMessageConverters(messageConverters);

        return restTemplate;
    }

    @Override
    public int getThreadCount() {
        return THREAD_COUNT;
    }

    /**
     * Runs for responses that the default handler treats as errors. It reads the error JSON before
     * delegating, so the usual HTTP exception is still thrown afterwards.
     */
    private static class MyitResponseErrorHandler extends DefaultResponseErrorHandler {

        private final Gson mGson = new Gson();
        private final Context mContext;

        public MyitResponseErrorHandler(final Context context) {
            this.mContext = context;
        }

        @Override
        public void handleError(ClientHttpResponse response) throws IOException {
            // read response string
            String body = IOUtils.streamToString(response.getBody());

            Log.e(LOG_TAG, "HANDLE ERROR: " + body);
            // The default object is kept when the body fails to parse, so getError below is always
            // called on a non-null object.
            ServerError error = new ServerError();
            try {
                ServerError parsed = mGson.fromJson(body, ServerError.class);
                // an empty body parses to null; keep the default error then
                if (parsed != null) {
                    error = parsed;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            final String serverError = error.getError();
            // The constant is on the left, so a missing error code (null) simply does not match.
            if (SESSION_EXPIRED.equals(serverError)) {
                // When the session is restored, the callback throws SessionExpiredException with
                // the server code. On failure it clears all cookies and starts a new session.
                SessionUtils.restoreSession(new SessionUtils.Callback() {
                    @Override
                    public void sessionRestored() {
                        throw new SessionExpiredException(serverError);
                    }

                    @Override
                    public void failure() {
                        CookieUtils.clearAllCookies();
                        SessionUtils.newSession();
                    }
                });
            }
            // This runs after the session handling and raises the standard client or server
            // exception for the status code.
            super.handleError(response);
        }

        public void onServiceCreate() {
        }

        public void onServiceDestroy() {
        }
    }

    /**
     * intercept passes each request straight to the next step and returns that step's response
     * unchanged.
     */
    private static class LoggingRequestInterceptor implements ClientHttpRequestInterceptor {

        private static final int RESPONSE_MAX_LENGTH = 500;

        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

            long time = System.nanoTime();

            return execution.execute(request, body);
        }

        private void logRequest(HttpRequest request, byte[] body) throws IOException {
            Log.d(LOG_TAG, "[NET] " + request.getMethod().name() + " " + request.getURI());

            // The body bytes are decoded with the platform default charset before they are
            // re-indented.
            String bodyPrettyPrint = toPrettyFormat(new String(body));
            Log.d(LOG_TAG, "[NET] BODY \n" + bodyPrettyPrint);
            Log.d(LOG_TAG, "[NET] ------------- call in progress --------------------");
        }

        private void logResponse(ClientHttpResponse response, long callRequestTimeNano) throws IOException {
            byte[] responseBytes = FileCopyUtils.copyToByteArray(response.getBody());
            String responseText = new String(responseBytes);

            if (NETWORK_CALL_LOG_TRUNCATE) {
                responseText = truncateResponseString(responseText);
            }
            responseText = toPrettyFormat(responseText);
            // Nanoseconds are divided by 1000000 to get milliseconds; for example, 2500000000 ns
            // gives 2500 ms.
            long diffTimeMiliSeconds = (System.nanoTime() - callRequestTimeNano) / 1000000;
            Log.d(LOG_TAG, "[NET] STATUS " + response.getStatusCode() + " " +
                    response.getStatusText() + " \n " + responseText);
            Log.d(LOG_TAG, "[NET] TIME " + diffTimeMiliSeconds + " ms" + " --- END -------");

        }

        /**
         * Parses the text into a JSON tree and prints it again with indentation.
         */
        private String toPrettyFormat(String jsonString) {
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(jsonString);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            return gson.toJson(json);
        }

        private String truncateResponseString(String responseText) {
            String retValue = responseText;
            // Only text longer than 500 characters is cut; an 800-character response keeps its
            // first 500 characters, followed by a cut marker.
            if (retValue.length() > RESPONSE_MAX_LENGTH) {
                retValue = retValue.substring(0, RESPONSE_MAX_LENGTH) + "\n   ...\n   <cut>";
            }
            return retValue;
        }
    }

}
