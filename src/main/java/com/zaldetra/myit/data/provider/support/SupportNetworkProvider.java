/*
 * Fetches support data from the REST service and hands it to a DataListener. Contact info,
 * locked-out contact info and how-to lists are requested through the shared RestApiServiceManager,
 * stored in DataStorage, then passed on. Knowledge searches keep only the latest call alive. A
 * how-to link is fetched and turned into either inline HTML or a saved file, chosen by its
 * Content-Type. All requests are enqueued, so results arrive later through Retrofit callbacks
 * rather than as return values. The only state kept across calls is the current search call and
 * its query.
 */
package com.zaldetra.myit.data.provider.support;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ContactInfo;
import com.zaldetra.myit.data.model.HowTo;
import com.zaldetra.myit.data.model.request.ContactInfoRequest;
import com.zaldetra.myit.data.model.request.HowToRequest;
import com.zaldetra.myit.data.model.request.KnowledgeSearchRequest;
import com.zaldetra.myit.data.model.response.HowToServerSideResponse;
import com.zaldetra.myit.data.model.response.RestResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.data.provider.ProviderUtils;
import com.zaldetra.myit.data.provider.activitystream.HeaderParserUtils;
import com.zaldetra.myit.data.storage.DataStorage;
import com.zaldetra.myit.data.storage.FileStorageUtils;
import com.zaldetra.myit.search.support.SupportSearchResult;
import com.zaldetra.myit.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportNetworkProvider implements SupportProvider {

    private static final String TAG = "SupportNetworkProvider";

    /**
     * Both are matched as substrings of the lowercased Content-Type header. So "text/html;
     * charset=utf-8" counts as HTML, and any "application/..." type, e.g. "application/pdf", is
     * saved as a file.
     */
    private static final String CONTENT_HTML = "text/html";
    private static final String CONTENT_APPLICATION = "application";

    /**
     * Shared with the other providers built over the same storage; list results are written here
     * before the listener is called.
     */
    private final DataStorage mDataStorage;
    /**
     * The in-flight knowledge search, replaced by each new search; the query beside it is used
     * only in the cancel log message.
     */
    private Call<List<SupportSearchResult>> mKnowledgeSearchCall;
    private String mSearchQuery;

    public SupportNetworkProvider(DataStorage dataStorage) {
        mDataStorage = dataStorage;
    }

    @Override
    public void contactInfo(final DataListener<List<ContactInfo>> listener) {
        RestApiServiceManager.getInstance()
                .contactInfo(new ContactInfoRequest())
                .enqueue(new Callback<List<RestResponse<ContactInfo>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<ContactInfo>>> call,
                                           Response<List<RestResponse<ContactInfo>>> response) {
                        // The second argument is the key ProviderUtils is given for this list; the
                        // result is saved first, then passed to the listener.
                        List<ContactInfo> contactInfoList = ProviderUtils.process(
                                response, "MYIT_CONTACT_INFO");
                        mDataStorage.saveContactInfo(contactInfoList);
                        listener.onSuccess(contactInfoList);
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<ContactInfo>>> call, Throwable t) {
                        // Any transport failure is reported as REQUEST_FAILED, and nothing is
                        // written to storage in that case.
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void contactInfoLockedOut(final DataListener<List<ContactInfo>> listener) {
        // The default locale string, e.g. "en_US", is passed with the request as the language.
        String language = Locale.getDefault().toString();
        RestApiServiceManager.getInstance()
                .contactInfoLockedOut(language, new ContactInfoRequest("MYIT_LOCKEDOUT_CONTACT_INFO"))
                .enqueue(new Callback<List<RestResponse<ContactInfo>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<ContactInfo>>> call, Response<List<RestResponse<ContactInfo>>> response) {
                        // Uses the same key the request was built with, and stores the list
                        // through the same saveContactInfo as the regular contact info.
                        List<ContactInfo> responseList = ProviderUtils.process(
                                response, "MYIT_LOCKEDOUT_CONTACT_INFO");
                        mDataStorage.saveContactInfo(responseList);
                        listener.onSuccess(responseList);
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<ContactInfo>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void howTo(final DataListener<List<HowTo>> listener) {
        RestApiServiceManager.getInstance()
                .howTo(new HowToRequest())
                .enqueue(new Callback<List<RestResponse<HowTo>>>() {
                    @Override
                    public void onResponse(Call<List<RestResponse<HowTo>>> call,
                                           Response<List<RestResponse<HowTo>>> response) {
                        List<HowTo> howToList = ProviderUtils.process(response, "MYIT_ALL_HOWTOS");
                        mDataStorage.saveHowTo(howToList);
                        listener.onSuccess(howToList);
                    }

                    @Override
                    public void onFailure(Call<List<RestResponse<HowTo>>> call, Throwable t) {
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }
                });
    }

    @Override
    public void knowledgeSearch(final DataListener<List<SupportSearchResult>> listener, String query) {
        // A null listener or an empty query ends the call silently: no request is made and no
        // callback is fired.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // Only one search stays in flight: the older one is cancelled so its results cannot arrive
        // after the newer query's. Its onFailure then sees isCanceled() and stays quiet.
        if (mKnowledgeSearchCall != null && !mKnowledgeSearchCall.isCanceled()) {
            mKnowledgeSearchCall.cancel();
            LogUtils.d(TAG, "search : " + mSearchQuery + " is canceled.");
        }

        mKnowledgeSearchCall = RestApiServiceManager.getInstance()
                .knowledgeSearch(new KnowledgeSearchRequest(query));

        mSearchQuery = query;

        mKnowledgeSearchCall.enqueue(new Callback<List<SupportSearchResult>>() {
            @Override
            public void onResponse(Call<List<SupportSearchResult>> call,
                                   Response<List<SupportSearchResult>> response) {
                // Retrofit gives a null body for non-2xx replies, and such replies are reported
                // as INVALID_RESPONSE.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<List<SupportSearchResult>> call, Throwable t) {
                // A call cancelled by a newer search ends here without any callback, so the
                // listener hears only about the latest query.
                if (call.isCanceled()) {
                    return;
                }
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void processHowToServerSide(final DataListener<HowToServerSideResponse> listener, String link) {
        if (listener == null) {
            return;
        }
        // Unlike knowledgeSearch, an empty link is reported back to the listener rather than
        // ignored.
        if (TextUtils.isEmpty(link)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        RestApiServiceManager.getInstance().processHowToServerSide(link).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful() is not checked here; a non-2xx reply has a null body and fails
                // this test.
                if (response == null || response.body() == null
                        || response.headers() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                // HTML is tested before the generic application check. E.g. "text/plain" matches
                // neither branch and yields INVALID_RESPONSE.
                String contentType = HeaderParserUtils.getContentType(response.headers());
                if (contentType == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }

                if (contentType.toLowerCase().contains(CONTENT_HTML)) {
                    processContentHtml(response, listener);
                } else if (contentType.toLowerCase().contains(CONTENT_APPLICATION)) {
                    processContentApplication(response, contentType, listener);
                } else {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    private void processContentApplication(Response<ResponseBody> response, String contentType,
                                           DataListener<HowToServerSideResponse> listener) {
        // The body stream is written to a file built from "Article" and the extension
        // HeaderParserUtils derives from the content type; a null path means the write failed.
        String filePath = FileStorageUtils.saveFile("Article",
                HeaderParserUtils.getExtension(contentType), response.body().byteStream());
        if (filePath == null) {
            listener.onError(ErrorCode.REQUEST_FAILED);
            return;
        }

        HowToServerSideResponse result = new HowToServerSideResponse();
        // type 1: content saved to a file
        result.setType(1);
        result.setFile(filePath);
        // The full Content-Type string is kept as the mime type alongside the saved path.
        result.setMimeType(contentType);
        listener.onSuccess(result);
    }

    private void processContentHtml(Response<ResponseBody> response, DataListener<HowToServerSideResponse> listener) {
        HowToServerSideResponse result = new HowToServerSideResponse();
        // type 0: inline html content
        result.setType(0);
        try {
            // string() reads the whole body into memory; an IOException while reading is reported
            // as REQUEST_FAILED, and onSuccess is skipped.
            result.setHtml(response.body().string());
        } catch (IOException e) {
            listener.onError(ErrorCode.REQUEST_FAILED);
            return;
        }
        listener.onSuccess(result);
    }
}
